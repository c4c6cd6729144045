/*
 * Shows one event's details and lets a logged-in user join or quit it, with each network call run
 * as a background task whose result returns to onPostExecute. onCreate reads the event id from the
 * intent and starts the detail request, and the detail result is rendered by initData. A tap on
 * the action button is routed by mStatus, the status code initData read: code 0 leads through a
 * notice dialog to addEvent, and codes 3 and 4 lead to executeQuit. The join and quit results go
 * to addEventProcess and quitEventProcess, which write the new status into both mStatus and the
 * cached response mObjMap, so a later initData(mObjMap) redraws the changed state. Every request
 * sends the stored auth and user prefs plus the event id under the "url" key.
 */
package com.jalrodex.myaudience.biz.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.adapter.ActivitysDetailAdapter;
import com.jalrodex.myaudience.biz.task.ActivitysDetailTask;
import com.jalrodex.myaudience.biz.task.ActivitysQuitTask;
import com.jalrodex.myaudience.biz.task.AddEventTask;
import com.jalrodex.myaudience.biz.task.DataAsyncTask;
import com.jalrodex.myaudience.biz.view.HorizontalListView;
import com.jalrodex.myaudience.biz.view.LoadingImageView;
import com.jalrodex.myaudience.util.PicUtils;
import com.jalrodex.myaudience.util.PrefHelper;
import com.jalrodex.myaudience.util.activity.BaseActivity;
import com.jalrodex.myaudience.util.model.ModelUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detail screen for one event. Results of the background tasks come back through onPostExecute,
 * keyed by the ids TASK_ACTIVITYS_DETAIL (detail), TASK_ADD_EVENT (join) and TASK_QUIT_EVENT (quit).
 */
public class ActivitysDetailActivity extends BaseActivity implements
		OnClickListener {
	private static final String TAG = "ActivitysDetailActivity";
	private static final int DIALOG_ADD_EVENT = 0;
	private static final int DIALOG_ADD_EVENT_ERROR = 1;
	private static final int DIALOG_ADD_EVENT_NO_LOGIN = 2;
	private static final int DIALOG_ADD_EVENT_NEED_FULL = 3;
	/**
	 * Holds the running detail request so that execute can cancel it before starting another.
	 */
	private ActivitysDetailTask mActivitysDetailTask;
	/**
	 * Size string built from the list-item image dimensions and passed to LoadingImageView along
	 * with the poster value.
	 */
	private String mSizeStr;
	/**
	 * Last detail response. The join and quit handlers change the "status" entry in its "event"
	 * map, and the result dialog's button renders the screen again from this map.
	 */
	private Map<String, Object> mObjMap;
	private AddEventTask mAddEventTask;
	private boolean mInfoClicked;
	private String mErrorMsg;
	public String mEventId;
	/**
	 * Status code as a string, parsed with Integer.valueOf both when rendering and on each button
	 * tap.
	 */
	private String mStatus;
	private Button mBtnattend;
	private ActivitysQuitTask mActivitysQuitTask;

	private ScrollView mContentLayout;
	private HorizontalListView mListView;
	/**
	 * True when the event's "verify" value is "1". It decides whether a join stores status 3 or 4
	 * and which quit label is shown.
	 */
	private Boolean isNeedChecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitys_detail_layout);
		setNetEaseTitleBarVisibility(View.VISIBLE);
		setNetEaseTitleGravity(Gravity.CENTER);
		setNetEaseTitleBarExtra(R.layout.video_detail_extra_layout);
		// Both dimensions are cast to int, so fractional pixel sizes are truncated before
		// composeSize builds the string.
		mSizeStr = PicUtils.composeSize(
				(int) getResources().getDimension(R.dimen.list_item_img_width),
				(int) getResources()
						.getDimension(R.dimen.list_item_img_height));
		findViewById(R.id.btn_back).setOnClickListener(this);
		// The screen itself handles this click at first, and onClick has no case for it, so
		// tapping review does nothing until initData attaches the listener that opens
		// ReviewActivity.
		findViewById(R.id.review).setOnClickListener(this);
		findViewById(R.id.activity_tip).setOnClickListener(this);
		findViewById(R.id.activity_detail).setOnClickListener(this);
		mContentLayout = (ScrollView) findViewById(R.id.activity_detail_con);
		mBtnattend = (Button) findViewById(R.id.play);
		mListView = (HorizontalListView) findViewById(R.id.listview);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// With no extras, mEventId stays null and that null is sent as the "url" value.
			mEventId = bundle.getString("eventid");
		}
		execute();
		findViewById(R.id.play).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mStatus is set only by initData, the join and quit handlers, but the button
				// becomes visible only after a detail result has been rendered.
				int status = Integer.valueOf(mStatus);

				Boolean islogin = PrefHelper.getBoolean(
						ActivitysDetailActivity.this, "islogin", false);

				switch (status) {
				case 0:
					if (islogin) {
						showAddInfoDialog(R.string.add_event_txt);
					} else {
						showDialog(DIALOG_ADD_EVENT_NO_LOGIN);
					}
					break;
				// Codes 1 and 2 do nothing here. getStatus disables the button for them anyway.
				case 1:
					break;
				case 2:
					break;
				// Codes 3 and 4 share the quit path.
				case 3:
				case 4:
					if (islogin) {
						executeQuit();
					} else {
						showDialog(DIALOG_ADD_EVENT_NO_LOGIN);
					}
					break;
				}
			}
		});
	}

	/**
	 * Cancels any earlier detail request first, so only one result with id TASK_ACTIVITYS_DETAIL is
	 * in flight.
	 * Credentials missing from prefs are sent as empty strings. The "url" entry carries the event
	 * id.
	 */
	private void execute() {
		cancel();
		mActivitysDetailTask = new ActivitysDetailTask(this, DataAsyncTask.TASK_ACTIVITYS_DETAIL, this);
		Map<String, String> cookie = new HashMap<String, String>();
		cookie.put("uchome_app_auth",
				PrefHelper.getString(this, "uchome_app_auth", ""));
		cookie.put("uchome_app_user",
				PrefHelper.getString(this, "uchome_app_user", ""));
		cookie.put("url", mEventId);
		mActivitysDetailTask.execute(cookie);
	}

	/**
	 * Same request layout as execute, but run as a quit task. An earlier quit still in flight is
	 * cancelled first.
	 */
	private void executeQuit() {
		cancelQuit();
		mActivitysQuitTask = new ActivitysQuitTask(this, DataAsyncTask.TASK_QUIT_EVENT, this);
		Map<String, String> cookie = new HashMap<String, String>();
		cookie.put("uchome_app_auth",
				PrefHelper.getString(this, "uchome_app_auth", ""));
		cookie.put("uchome_app_user",
				PrefHelper.getString(this, "uchome_app_user", ""));
		cookie.put("url", mEventId);
		mActivitysQuitTask.execute(cookie);
	}

	private void cancelQuit() {
		if (mActivitysQuitTask != null) {
			mActivitysQuitTask.cancel(true, true);
		}
		mActivitysQuitTask = null;
	}

	private void cancel() {
		if (mActivitysDetailTask != null) {
			mActivitysDetailTask.cancel(true, true);
		}
		mActivitysDetailTask = null;
	}

	/**
	 * Cancels an earlier join request and sends a new one with the same auth, user and event-id
	 * entries as the detail request.
	 */
	private void addEvent() {
		if (mAddEventTask != null) {
			mAddEventTask.cancel(true, true);
		}
		mAddEventTask = null;
		mAddEventTask = new AddEventTask(this, DataAsyncTask.TASK_ADD_EVENT, this);
		Map<String, String> cookie = new HashMap<String, String>();
		cookie.put("uchome_app_auth",
				PrefHelper.getString(this, "uchome_app_auth", ""));
		cookie.put("uchome_app_user",
				PrefHelper.getString(this, "uchome_app_user", ""));
		cookie.put("url", mEventId);
		mAddEventTask.execute(cookie);
	}

	/**
	 * Fills every detail view from the "event" sub-map. The map coordinates and "eventpics" are
	 * read from the top-level map instead. Nothing happens when either map is null.
	 */
	private void initData(Map<String, Object> map) {
		Map<String, Object> eventMap = null;
		if (map != null) {
			eventMap = ModelUtils.getMapValue(map, "event");
		}
		if (eventMap != null) {
			((LoadingImageView) findViewById(R.id.img)).setLoadingDrawable(
					ModelUtils.getStringValue(eventMap, "poster"), mSizeStr);
			String score = ModelUtils.getStringValue(eventMap, "starlevel");
			((TextView) findViewById(R.id.score)).setText(score);
			// Converts the score to the bar's scale by halving and rounding up. For example, "7"
			// gives 7 / 2 = 3.5, which becomes 4.0.
			Double rating = Math.ceil(Double.valueOf(score) / 2);
			((RatingBar) findViewById(R.id.rating_bar))
					.setRating(Float.valueOf(score) == null ? 0
							: Float.valueOf(rating.toString()));
			String title = ModelUtils.getStringValue(eventMap, "title");
			if (!TextUtils.isEmpty(title)) {
				// The title bar gets at most five characters of the untrimmed title plus "...".
				// The full title still goes into the title view below.
				if (title.trim().length() > 5) {
					setNetEaseTitle(title.subSequence(0, 5) + "...");
				} else {
					setNetEaseTitle(title);
				}
			}
			((TextView) findViewById(R.id.title)).setText(title);
			((TextView) findViewById(R.id.zcr)).setText("主持人："
					+ ModelUtils.getStringValue(eventMap, "zcr"));
			((TextView) findViewById(R.id.type)).setText("活动类型："
					+ ModelUtils.getStringValue(eventMap, "classname"));
			((TextView) findViewById(R.id.jb)).setText("活动嘉宾："
					+ ModelUtils.getStringValue(eventMap, "jb"));
			((TextView) findViewById(R.id.location)).setText("活动地点："
					+ ModelUtils.getStringValue(eventMap, "location"));
			((TextView) findViewById(R.id.start_time)).setText("开始时间："
					+ ModelUtils.getStringValue(eventMap, "starttime"));
			((TextView) findViewById(R.id.dateline_time)).setText("截止报名："
					+ ModelUtils.getStringValue(eventMap, "deadtime"));
			((TextView) findViewById(R.id.limit_num)).setText("活动人数："
					+ ModelUtils.getStringValue(eventMap, "limitnum"));
			isNeedChecked = "1".equals(ModelUtils.getStringValue(eventMap,
					"verify"));
			((TextView) findViewById(R.id.verify))
					.setText("需要审核："
							+ (isNeedChecked.booleanValue() ? "需要" : "不需要"));
			// Parses the "jifeng" entry as an int. A value of 0 or more is shown as a reward, and
			// a negative value is shown as a cost with the sign removed, so -20 shows a cost of
			// 20.
			String jifen = ModelUtils.getStringValue(eventMap, "jifeng");
			int jifenValue = Integer.valueOf(jifen);
			jifen = "参加活动：";
			jifen += jifenValue >= 0 ? "奖励" + jifenValue : "需要花费 "
					+ (-jifenValue);
			jifen += "能量/人";
			((TextView) findViewById(R.id.jifeng)).setText(jifen);
			((TextView) findViewById(R.id.all_time))
					.setText(String.format("%s次查看 | %s人参加 | %s待审核", ModelUtils
							.getStringValue(eventMap, "viewnum"), ModelUtils
							.getStringValue(eventMap, "membernum"),
							ModelUtils.getStringValue(eventMap, "shenhe")));
			mStatus = ModelUtils.getStringValue(eventMap, "status");
			// Must run after isNeedChecked is set, because case 4 of getStatus reads it.
			getStatus(Integer.valueOf(mStatus),
					(Button) findViewById(R.id.play));
			((TextView) findViewById(R.id.activity_detail_content))
					.setText(Html.fromHtml(ModelUtils.getStringValue(eventMap,
							"detail")));
			// Both coordinates are captured as final locals so that the click listener below can
			// forward them to LocationMapActivity.
			final String longitude = ModelUtils.getStringValue(map, "location_x");
			final String latitude = ModelUtils.getStringValue(map, "location_y");
			List<Map<String, Object>> list = ModelUtils.getListMapValue(map,
					"eventpics");
			if (list != null) {
				ActivitysDetailAdapter adapter = new ActivitysDetailAdapter(
						this, list, mEventId);
				mListView.setAdapter(adapter);
			}
			findViewById(R.id.location)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									ActivitysDetailActivity.this,
									LocationMapActivity.class);
							intent.putExtra("location_x", longitude);
							intent.putExtra("location_y", latitude);
							startActivity(intent);
						}
					});
			// Replaces the listener attached in onCreate. The review screen gets the event id and
			// type "1".
			findViewById(R.id.review).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActivitysDetailActivity.this,
							ReviewActivity.class);

					intent.putExtra("eventid", mEventId);
					intent.putExtra("type", "1");
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Sets the button label for the status code. An unmatched code keeps the default join label
	 * and leaves the button's background and enabled state unchanged.
	 */
	private void getStatus(int status, Button btn) {
		String name = "参加活动";
		switch (status) {
		case 0:
			name = "参加活动";
			btn.setBackgroundResource(R.drawable.add_event_selector);
			break;
		case 1:
			name = "报名已截止";
			btn.setEnabled(false);
			break;
		case 2:
			name = "活动已结束";
			btn.setEnabled(false);
			// Only status 2 also hides the expandable content section.
			mContentLayout.setVisibility(View.GONE);
			break;
		case 3:
			name = "退出活动（待审核）";
			btn.setBackgroundResource(R.drawable.add_event_selector);
			break;
		case 4:
			name = "退出活动（已审核）";
			// A joined event that needs verification always shows the pending label, even when its
			// code is 4.
			if (isNeedChecked) {
				name = "退出活动（待审核）";
			}
			btn.setBackgroundResource(R.drawable.add_event_selector);
			break;
		}
		btn.setText(name);
	}

	/**
	 * A "code" other than "0" shows the server's "errorMsg". On success it builds a result message
	 * from "nengliang", marks the event as joined and updates the button in place.
	 */
	private void addEventProcess(Map<String, Object> map) {
		if (!"0".equals(ModelUtils.getStringValue(map, "code"))) {
			mErrorMsg = ModelUtils.getStringValue(map, "errorMsg");
			removeDialog(DIALOG_ADD_EVENT_ERROR);
			showDialog(DIALOG_ADD_EVENT_ERROR);
			return;
		}

		Map<String, Object> data = ModelUtils.getMapValue(map, "data");
		String nengLiang = ModelUtils.getStringValue(data, "nengliang");
		int nl = Integer.valueOf(nengLiang);
		// Only a positive value counts as a reward. Zero or less uses the consumption wording with
		// the absolute value, so -5 reads as a cost of 5 and 0 as a cost of 0.
		mErrorMsg = nl > 0 ? "参加成功，奖励" + Math.abs(nl) : "参加成功，消耗"
				+ Math.abs(nl);
		mErrorMsg += "能量";
		boolean verify = isNeedChecked.booleanValue();
		// Writes the same status into the cached response as into mStatus, so that
		// initData(mObjMap), run by the result dialog's button, keeps the joined state.
		ModelUtils.getMapValue(mObjMap, "event").put("status", verify ? "3" : "4");
		mStatus = verify ? "3" : "4";
		String btnText = "退出活动（已审核）";
		if (isNeedChecked.booleanValue()) {
			btnText = "退出活动（待审核）";
		}
		mBtnattend.setText(btnText);
		mBtnattend.setBackgroundResource(R.drawable.add_event_selector);
		// Managed dialogs are cached after creation, and the message is set only in
		// onCreateDialog. Removing the dialog first makes it rebuild with the current mErrorMsg.
		removeDialog(DIALOG_ADD_EVENT_ERROR);
		showDialog(DIALOG_ADD_EVENT_ERROR);
	}

	/**
	 * Shows a notice dialog with a custom layout. Its confirm button goes on to join only when
	 * called with add_event_txt. For any other title it just closes the dialog.
	 */
	private void showAddInfoDialog(final int titleResId) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// The custom layout is set after show() so that it replaces the content the dialog
		// installs when first shown.
		window.setContentView(R.layout.add_event_view_layout);
		if (titleResId == R.string.add_event_txt) {
			((TextView) window.findViewById(R.id.base_title_bar_title))
					.setText(R.string.add_event_title_xy);
		} else {
			((TextView) window.findViewById(R.id.base_title_bar_title))
					.setText(R.string.activity_detail);
		}
		window.findViewById(R.id.show_comments_back_original)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mInfoClicked = true;
						dlg.dismiss();
						if (titleResId == R.string.add_event_txt) {
							// Joining also requires the "isfulluserinfo" pref. Without it the user
							// is sent to the dialog that leads to UserInfoDetailActivity.
							if (PrefHelper.getBoolean(ActivitysDetailActivity.this,
									"isfulluserinfo", false)) {
								addEvent();
							} else {
								showDialog(DIALOG_ADD_EVENT_NEED_FULL);
							}
						}

					}

				});

	}

	@Override
	public void onPostExecute(int what, Object result) {
		super.onPostExecute(what, result);
		// Every task result is treated as a map. Join and quit results are passed on without a
		// null check.
		Map<String, Object> objMap = (Map<String, Object>) result;
		switch (what) {
		case DataAsyncTask.TASK_ACTIVITYS_DETAIL:
			mObjMap = objMap;
			// A null detail result means the request failed. The screen shows a tip and closes,
			// because it has nothing to display.
			if (objMap == null) {
				Tips("网络无连通，请稍后重试");
				finish();
			} else {
				initData(objMap);
				findViewById(R.id.play).setVisibility(View.VISIBLE);
			}
			break;
		case DataAsyncTask.TASK_ADD_EVENT:
			addEventProcess(objMap);
			break;
		case DataAsyncTask.TASK_QUIT_EVENT:
			quitEventProcess(objMap);
			break;
		}
	}

	/**
	 * Mirrors addEventProcess. On success it resets both the cached response and mStatus to 0 and
	 * relabels the button as joinable.
	 */
	private void quitEventProcess(Map<String, Object> objMap) {
		if (!"0".equals(ModelUtils.getStringValue(objMap, "code"))) {
			mErrorMsg = ModelUtils.getStringValue(objMap, "errorMsg");
			removeDialog(DIALOG_ADD_EVENT_ERROR);
			showDialog(DIALOG_ADD_EVENT_ERROR);
			return;
		}
		mErrorMsg = "退出成功";
		ModelUtils.getMapValue(mObjMap, "event").put("status", "0");
		mStatus = "0";
		getStatus(0, mBtnattend);
		removeDialog(DIALOG_ADD_EVENT_ERROR);
		showDialog(DIALOG_ADD_EVENT_ERROR);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Offers a way to the login screen. The cancel button only closes the dialog.
		case DIALOG_ADD_EVENT:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(R.string.add_event_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									ActivitysDetailActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					})
					.setNegativeButton(R.string.add_event_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).setMessage(R.string.add_event_msg);
			dialog = builder.create();
			break;
		case DIALOG_ADD_EVENT_NO_LOGIN:
			AlertDialog.Builder nologinDialogBulder = new AlertDialog.Builder(
					this);
			nologinDialogBulder.setMessage(R.string.login_please);
			nologinDialogBulder.setPositiveButton(R.string.confirm,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									ActivitysDetailActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					});
			dialog = nologinDialogBulder.create();
			break;
		// Shared by both error and success messages. Its button redraws the screen from mObjMap,
		// so the updated status is rendered.
		case DIALOG_ADD_EVENT_ERROR:
			AlertDialog.Builder buider = new AlertDialog.Builder(this);
			buider.setCancelable(true);
			buider.setNegativeButton(R.string.add_event_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							initData(mObjMap);
						}
					});
			buider.setMessage(mErrorMsg);
			dialog = buider.create();
			break;
		case DIALOG_ADD_EVENT_NEED_FULL:
			AlertDialog.Builder fullDialogBulder = new AlertDialog.Builder(this);
			fullDialogBulder.setMessage(R.string.add_event_msg);
			fullDialogBulder.setPositiveButton(R.string.confirm,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(ActivitysDetailActivity.this,
									UserInfoDetailActivity.class);
							startActivity(intent);
						}
					});
			dialog = fullDialogBulder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.activity_tip:
			showAddInfoDialog(R.string.add_detail_msg);
			break;
		// Toggles the content section. The arrow that stays visible reflects the new state: down
		// when the content is hidden, up when it is shown.
		case R.id.activity_detail:
			int visiable = mContentLayout.getVisibility();
			findViewById(R.id.arrowdown).setVisibility(
					visiable == View.VISIBLE ? View.VISIBLE : View.GONE);
			findViewById(R.id.arrowup).setVisibility(
					visiable == View.VISIBLE ? View.GONE : View.VISIBLE);
			mContentLayout.setVisibility(visiable == View.VISIBLE ? View.GONE
					: View.VISIBLE);
		default:
			break;
		}

	}

}
