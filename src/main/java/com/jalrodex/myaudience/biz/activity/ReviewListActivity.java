/*
 * Shows one page of comments for an event or a picture and lets the user append older pages.
 * execute builds a cookie map from the stored login prefs plus the target id and type, then starts
 * the list task. onPostExecute routes each result by task code: a first page goes to initData,
 * which builds the adapter and wires the "more" button, and a further page is appended to
 * mListData in place. The dateline of the last shown item is the paging cursor shared by these
 * paths. Lifecycle callbacks, the refresh menu, refresh() and pull-to-refresh all reload through
 * execute.
 */
package com.jalrodex.myaudience.biz.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.adapter.ReviewListAdapter;
import com.jalrodex.myaudience.biz.task.DataAsyncTask;
import com.jalrodex.myaudience.biz.task.ReviewListTask;
import com.jalrodex.myaudience.biz.task.ReviewMoreListTask;
import com.jalrodex.myaudience.biz.view.LoadingListView;
import com.jalrodex.myaudience.biz.view.RefreshableView;
import com.jalrodex.myaudience.util.PrefHelper;
import com.jalrodex.myaudience.util.activity.BaseActivity;
import com.jalrodex.myaudience.util.model.ModelUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists comments for an event or a picture. Task code TASK_REVIEW loads the first page and
 * TASK_ACTIVITY_REVIEWMORELIST loads the next one. tab_index "1" shows picture comments and "2"
 * shows text comments.
 */
public class ReviewListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, RefreshableView.PullToRefreshListener {
	private static final String TAG = "ReviewListActivity";
	/**
	 * Dialog id shown by refresh() and removed when a TASK_REVIEW result arrives.
	 */
	private static final int DIALOG_REFRESH = 0;
	private static final int MENU_REFRESH = Menu.FIRST;
	private RefreshableView mRefreshableView;
	private LoadingListView mLoadingListView;
	private ReviewListAdapter mAdapter;
	private ReviewListTask mReviewListTask;
	private ReviewMoreListTask mReviewMoreListTask;
	/**
	 * Built with getInt, so a missing tab_index becomes "0". That matches neither "1" nor "2", and
	 * onPostExecute then binds no list.
	 */
	private String mIndex;
	private String mEventId;
	private String mPicId;
	private String mType;
	/**
	 * Picture comments from the latest first-page result, stored even when the text tab is shown.
	 */
	private List<Map<String, Object>> mPicComment;
	/**
	 * Paging cursor: the dateline of the last item shown. It stays null until a non-empty page has
	 * been bound.
	 */
	private String dateline;
	/**
	 * The list passed to the adapter in initData; later pages are appended to it before
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mListData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_page);
		mRefreshableView = (RefreshableView) findViewById(R.id.refresh_view);
		mLoadingListView = (LoadingListView) findViewById(R.id.hot_elv);
		mRefreshableView.setVisibility(View.VISIBLE);
		mRefreshableView.setOnRefreshListener(this, 1);
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mIndex = String.valueOf(bundle.getInt("tab_index"));
			mEventId = bundle.getString("eventid");
			mPicId = bundle.getString("picid");
			mType = bundle.getString("type");
		}

		// onResume runs right after onCreate and calls execute again, and the cancel at its start
		// drops this first request.
		execute();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		execute();
	}
			
	@Override
	protected void onRestart() {
		super.onRestart();
		// On return, onRestart and then onResume each call execute, so the second call cancels the
		// first request.
		execute();
	}
	/**
	 * Cancels any running list request first, so only one TASK_REVIEW task is in flight. With no event
	 * id, the picture id goes out as PID_CID and the task gets the extra true flag; otherwise the
	 * event id is sent.
	 */
	private void execute() {
		cancel();
		// Missing login prefs are sent as empty strings.
		final Map<String, String> cookie = new HashMap<String, String>();
		cookie.put("uchome_app_auth", PrefHelper.getString(this,
				"uchome_app_auth", ""));
		cookie.put("uchome_app_user", PrefHelper.getString(this,
				"uchome_app_user", ""));
		if (TextUtils.isEmpty(mEventId)) {
			mReviewListTask = new ReviewListTask(this, DataAsyncTask.TASK_REVIEW,
						this, true);
				cookie.put("PID_CID", mPicId);
				cookie.put("type", mType);
				mReviewListTask.execute(cookie);
		}else{
			mReviewListTask = new ReviewListTask(this, DataAsyncTask.TASK_REVIEW,
						this);
				cookie.put("PID_CID", mEventId);
				cookie.put("type", mType);
				mReviewListTask.execute(cookie);
		}
			
	}

	private void cancel() {
		if (mReviewListTask != null) {
			mReviewListTask.cancel(true, true);
		}
		mReviewListTask = null;
	}

	
	@SuppressWarnings("unchecked")
	private void initData(List<Map<String, Object>> comments, final int type) {
		try{
		// A null or empty list, including a key missing from the result, shows the failed state
		// instead of an empty list.
		if (comments == null || comments.size() <= 0) {
			mLoadingListView.showLoadingFailed();
			
		} else {
				// Cursor for the next page, taken from the last element; with 10 comments it is
				// read from index 9.
				dateline = (String) comments.get(comments.size() - 1).get(
						"dateline");
				mListData = comments;
				mLoadingListView.showListView();
				// A new adapter is built on every first-page load, which replaces any pages
				// appended earlier.
				mAdapter = new ReviewListAdapter(this, comments, type);
				mLoadingListView.getListView().setAdapter(mAdapter);
				mLoadingListView.getListView().setOnItemClickListener(this);
				// Captured when the first page is bound; later appends do not change it.
				final int size = comments.size();
	
					mLoadingListView.getLoadingMoreButton().setOnClickListener(
							new View.OnClickListener() {
	
								@Override
								public void onClick(View v) {
									if (mLoadingListView
											.onClickDefaultMoreLayout()) {
										if (size == 0) {
											mLoadingListView
													.hideLoadingMoreLayout();
										} else {
											startLoadingMoreTask();
										}
									}
								}
	
							});
					mAdapter.notifyDataSetChanged();
					mLoadingListView.finishClickDefaultMoreLayout();
		}
		}catch(Exception ex){
			;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		Map obj = (Map) adapter.getItemAtPosition(position);
		
	}
	@Override
	public boolean onCreateOptionsNeteaseMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// This activity runs as a tab of ReviewActivity. The parent handles the item first, and
		// only when it declines does MENU_REFRESH reload.
		if (!getParent().onMenuItemSelected(featureId, item)) {
			switch (item.getItemId()) {
			case MENU_REFRESH:
				execute();
				break;
				default:
					break;
			}
		}
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_REFRESH: {
			final ProgressDialog dlg = new ProgressDialog(this);
			dialog = dlg;
			dlg.setMessage(getText(R.string.refresh_button));
			// On cancel only the field is cleared; the task's cancel is not called here.
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (mReviewListTask != null) {
						mReviewListTask = null;
					}
				}
			});
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Stops the running request, shows the dialog and loads the list again; the result closes the
	 * dialog.
	 */
	public void refresh() {
		if (mReviewListTask != null) {
			cancel();
		}
		showDialog(DIALOG_REFRESH);
		execute();
	}
	private void startLoadingMoreTask() {
		// The last flag is true in picture mode, the same condition under which execute passes
		// true.
		mReviewMoreListTask = new ReviewMoreListTask(this, DataAsyncTask.TASK_ACTIVITY_REVIEWMORELIST,
				this, TextUtils.isEmpty(mEventId));
		final Map<String, String> cookie = new HashMap<String, String>();
		cookie.put("uchome_app_auth", PrefHelper.getString(this,
				"uchome_app_auth", ""));
		cookie.put("uchome_app_user", PrefHelper.getString(this,
				"uchome_app_user", ""));
		// Chooses the id with the same rule as execute, so both requests address the same target.
		cookie.put("PID_CID", TextUtils.isEmpty(mEventId) ? mPicId : mEventId);
		cookie.put("type", mType);
		// The cursor left by initData or by the previous append.
		cookie.put("dateline", dateline);
		mReviewMoreListTask.execute(cookie);
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onPostExecute(int what, Object result) {
		super.onPostExecute(what, result);
		switch (what) {
		case DataAsyncTask.TASK_REVIEW:{
			// Removed before the null check, so the refresh dialog also closes when the result is
			// null.
			removeDialog(DIALOG_REFRESH);
			Map<String, Object> objMap = (Map<String, Object>) result;
			if (objMap != null) {
				// Static fields on ReviewActivity, written on every first-page result whichever
				// tab asked for it.
				ReviewActivity.mTitle = ModelUtils.getStringValue(objMap,
						"title");
				List<Map<String, Object>> list = ModelUtils
						.getListMapValue(objMap, "textcomments");
				mPicComment = ModelUtils.getListMapValue(
						objMap, "piccomments");
				ReviewActivity.mEventId = ModelUtils.getStringValue(objMap,
						"eventid");
				// "2" binds text comments and "1" binds picture comments; any other index leaves
				// the list unchanged.
				if ("2".equals(mIndex)) {
					initData(list, 2);
				}else if("1".equals(mIndex)){
					initData(mPicComment, 1);
				}
			}
		}
			break;
		case DataAsyncTask.TASK_ACTIVITY_REVIEWMORELIST:
			List<Map<String, Object>> listdata;
			Map<String, Object> page=(Map<String, Object>)result;
			// A null result ends the loading state and hides the more button.
			if (result == null) {
				mLoadingListView.finishClickDefaultMoreLayout();
				mLoadingListView.hideLoadingMoreLayout();
			} else {
				listdata = ModelUtils
						.getListMapValue(page, "2".equals(mIndex) ? "textcomments" : "piccomments");
				// An empty page hides the more button and returns without calling
				// finishClickDefaultMoreLayout.
				if (listdata == null || listdata.size() == 0) {
					mLoadingListView.hideLoadingMoreLayout();
					return;
				}
				mListData.addAll(listdata);
				// Advances the cursor; with 10 rows shown and 5 new rows, it is read from the
				// fifth new row.
				dateline = (String) listdata.get(listdata.size() - 1).get(
						"dateline");
				mAdapter.notifyDataSetChanged();
				mLoadingListView.finishClickDefaultMoreLayout();
			}
			break;
		}
	}

	@Override
	public void onRefresh() {
		try {
			// The sleep fixes the refresh header's duration at about three seconds, rather than
			// tying it to when the result arrives.
			execute();
			// 模拟下载操作
			Thread.sleep(3000);
		} catch (Exception e) {
		}
		// 下载完成调用
		mRefreshableView.finishRefreshing();
	}
}
