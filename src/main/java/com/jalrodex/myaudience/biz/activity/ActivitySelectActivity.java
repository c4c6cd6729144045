/*
 * Lists events fetched by ActivitySelectTask and lets the user filter them by category and by
 * time, province and city through wheel panels. Each filter choice builds a parameter map that
 * execute() sends after cancelling the previous query. The result comes back through
 * onPostExecute, which routes it by action code to initData, addEventProcess or quitEventProcess.
 * Clicking a list row records mPosition, mEventId and mObjMap; the join or quit callback later
 * uses those fields to rewrite that row's status in mList, refresh the adapter and report the
 * outcome through a rebuilt alert dialog.
 */
package com.jalrodex.myaudience.biz.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.adapter.ActivitySelectAdapter;
import com.jalrodex.myaudience.biz.app.AudienceApplication;
import com.jalrodex.myaudience.biz.task.ActivitySelectTask;
import com.jalrodex.myaudience.biz.task.ActivitysQuitTask;
import com.jalrodex.myaudience.biz.task.AddEventTask;
import com.jalrodex.myaudience.biz.task.DataAsyncTask;
import com.jalrodex.myaudience.biz.view.LoadingListView;
import com.jalrodex.myaudience.biz.view.wheel.OnWheelChangedListener;
import com.jalrodex.myaudience.biz.view.wheel.OnWheelScrollListener;
import com.jalrodex.myaudience.biz.view.wheel.WheelView;
import com.jalrodex.myaudience.biz.view.wheel.adapter.AbstractWheelTextAdapter;
import com.jalrodex.myaudience.util.PrefHelper;
import com.jalrodex.myaudience.util.activity.BaseActivity;
import com.jalrodex.myaudience.util.model.ModelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动筛选
 */
public class ActivitySelectActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	private static final String TAG = "ActivitySelectActivity";
	private LoadingListView mLoadingListView;
	private WheelView allWheelView,provinceWheelView,cityWheelView,categoryWheelView;
	/** 时间筛选项*/
	private String[] items = { "全部","今天", "明天", "本周"};
	/**
	 * Rows for the time wheel, one per entry of items, each keyed "classname" so CategoryAdapter
	 * can display it.
	 */
	private List<Map<String, Object>> mAllList;
	/** 活动分类名称*/
	private String mActivityCategory;
	/**
	 * Category id sent as classid; it comes as a string from the intent or from the category
	 * wheel, where wheel position 6 is stored as "9".
	 */
	private String mCategoryIndex;
	private ActivitySelectTask mActivitySelectTask;
	/** 分类目录*/
	private List<Map<String,Object>> mClassList;
	private ActivitysQuitTask mActivitysQuitTask;
	private AddEventTask mAddEventTask;
	/** 活动列表*/
	private List<Map<String,Object>> mList;
	private ActivitySelectAdapter mActivitySelectAdapter;
	private static final int DIALOG_ADD_EVENT = 0;
	private static final int DIALOG_ADD_EVENT_ERROR = 1;
	private static final int DIALOG_ADD_EVENT_NO_LOGIN = 2;
	/** 当前省份下的城市*/
	private List<Map<String,Object>> mCurrentCity;
	/** alertdialog 后的提示信息*/
	private String mErrorMsg;
	/** 当前点击对应的活动id*/
	private String mEventId;
	/** listview 对应的position*/
	private int mPosition;
	/**
	 * Row map of the last clicked item; the join and quit callbacks change its "status" and put it
	 * back at mPosition.
	 */
	private Map<String,Object> mObjMap;
	private String mSizeStr;
	private String mStatus;
	/**
	 * Set by both the province and the category wheel while they scroll, so the province change
	 * listener skips city updates until scrolling finishes.
	 */
	private boolean scrolling = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_first_page);
		setNetEaseTitleBarVisibility(View.VISIBLE);
		setNetEaseTitleGravity(Gravity.CENTER);
		setNetEaseTitleBarExtra(R.layout.video_detail_extra_layout);
		setNetEaseTitle("所有");
		findViewById(R.id.btn_back).setOnClickListener(this);
		((Button) findViewById(R.id.show_comments_back_original)).setText("筛选");
		findViewById(R.id.show_comments_back_original).setVisibility(View.VISIBLE);
		findViewById(R.id.show_comments_back_original).setOnClickListener(this);
		findViewById(R.id.base_title_bar_title).setOnClickListener(this);
		findViewById(R.id.checked).setOnClickListener(this);
		findViewById(R.id.checked_all).setOnClickListener(this);
		
		// all Wheels
		categoryWheelView = (WheelView) findViewById(R.id.category);
		categoryWheelView.setVisibleItems(3);
		
		mAllList = new ArrayList<Map<String,Object>>();
		// Builds four rows; the loop bound matches the length of items.
		for(int index = 0 ; index < 4; index++) {
			Map<String, Object> objMap = new HashMap<String, Object>();
			objMap.put("classname", items[index]);
			mAllList.add(objMap);
		}
		allWheelView = (WheelView) findViewById(R.id.all);
		allWheelView.setVisibleItems(4);
		allWheelView.setViewAdapter(new CategoryAdapter(this,mAllList));
		allWheelView.setCurrentItem(0);
		
		// province Wheels
		provinceWheelView = (WheelView) findViewById(R.id.province);
		provinceWheelView.setVisibleItems(4);
		// Province list comes from AudienceApplication.sProvince; its position 0 is sent as an
		// empty province name in the checked_all filter.
		provinceWheelView.setViewAdapter(new CategoryAdapter(this,AudienceApplication.sProvince));
		provinceWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// During a scroll the city list is refreshed once in onScrollingFinished instead
				// of on every intermediate change.
				if (!scrolling) {
					updateCities(provinceWheelView, AudienceApplication.sCity, (String) AudienceApplication.sProvince.get(newValue).get("ID"));
				}
			}
		});

		provinceWheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateCities(provinceWheelView, AudienceApplication.sCity, (String) AudienceApplication.sProvince.get(provinceWheelView.getCurrentItem()).get("ID"));
			}
		});
		
		
		// city Wheel
		cityWheelView = (WheelView) findViewById(R.id.city);
		cityWheelView.setVisibleItems(4);
		// Cities start as the entries whose PID is "0", before any province change.
		cityWheelView.setViewAdapter(new CategoryAdapter(this,citiesOf(AudienceApplication.sCity,"0")));
		provinceWheelView.setCurrentItem(0);
		
		mLoadingListView = (LoadingListView) findViewById(R.id.hot_elv);
		mLoadingListView.hideLoadingMoreLayout();
		mLoadingListView.getListView().setDividerHeight(15);
		mLoadingListView.getListView().setOnItemClickListener(this);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			mActivityCategory = bundle.getString("activity_category");
			mCategoryIndex = bundle.getString("index");
			String indexY = bundle.getString("index_y");
			// An "index_y" of "9" overrides "index", so initData then puts the category wheel at
			// position 6.
			if("9".equals(indexY)) {
				mCategoryIndex = indexY;
			}
		}
		if(!TextUtils.isEmpty(mActivityCategory)) {
			setNetEaseTitle(mActivityCategory);
			allWheelView.setCurrentItem(0);
		}
		// First query: category from the intent or "0", no province or city, and time "3", the
		// same value checked_all sends for the first time-wheel item.
		Map<String, String> cookie = new HashMap<String, String>();
		cookie.put("classid", TextUtils.isEmpty(mCategoryIndex) ? "0" : mCategoryIndex);
		cookie.put("province", "");
		cookie.put("city", "");
		cookie.put("time","3");
		execute(cookie);
	}
	
	/** 更新城市列表*/
	private void updateCities(WheelView provinceWheel,List<Map<String, Object>> city, String value) {
		cityWheelView.setViewAdapter(new CategoryAdapter(this,citiesOf(city,value)));
	}
	
	/**
	 * Keeps the entries whose PID string equals id, in list order, and stores the result in
	 * mCurrentCity so checked_all can map the city wheel position back to a name.
	 */
	private List<Map<String,Object>> citiesOf(List<Map<String,Object>> data,String id) {
		List<Map<String,Object>> objList = new ArrayList<Map<String,Object>>();
		for(Map<String,Object> objMap: data) {
			String pId = (String) objMap.get("PID");
			if(pId.equals(id)) {
				objList.add(objMap);
			}
		}
		mCurrentCity = objList;
		return objList;
	}
	
	private void execute(Map<String, String> cookie) {
		cancel();
		// TASK_ACTIVITY_SELECT is the action code returned to onPostExecute; TASK_ADD_EVENT and
		// TASK_QUIT_EVENT are used for join and quit.
		mActivitySelectTask = new ActivitySelectTask(this, DataAsyncTask.TASK_ACTIVITY_SELECT, this);
		// Auth and user come from stored preferences; putAll runs last, so a cookie key with the
		// same name replaces these values.
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("uchome_app_auth",PrefHelper.getString(this, "uchome_app_auth",""));
		queryParams.put("uchome_app_user", PrefHelper.getString(this, "uchome_app_user",""));
		queryParams.put("url", mActivityCategory);
		queryParams.putAll(cookie);
		mActivitySelectTask.execute(new Map[]{queryParams});
	}
	
	private void cancel() {
		if (mActivitySelectTask != null) {
			mActivitySelectTask.cancel(true, true);
		}
		mActivitySelectTask = null;
	}
	
	/**
	 * Cancels any pending join request before sending a new one for mEventId, so only the latest
	 * join result reaches onPostExecute.
	 */
	private void addEvent() {
		if(mAddEventTask != null) {
			mAddEventTask.cancel(true, true);
		}
		mAddEventTask = null;
		mAddEventTask = new AddEventTask(this, DataAsyncTask.TASK_ADD_EVENT, this);
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("uchome_app_auth",PrefHelper.getString(this, "uchome_app_auth",""));
		queryParams.put("uchome_app_user", PrefHelper.getString(this, "uchome_app_user",""));
		queryParams.put("url", mEventId);
		mAddEventTask.execute(new Map[]{queryParams});
	}
	/** 参加活动*/
	private void addEventProcess(Map<String, Object> objMap) {
		// A "code" of "0" means success; any other code shows the server's "errorMsg" instead.
		if ("0".equals(ModelUtils.getStringValue(objMap, "code"))) {
			Map<String, Object> map = ModelUtils.getMapValue(objMap, "data");
			String nengliang = ModelUtils.getStringValue(map,"nengliang");
			// Integer.valueOf throws NumberFormatException when nengliang is not an integer
			// string.
			int energy = Integer.valueOf(nengliang);
			
			// Positive energy is shown as a reward, zero or negative as a cost of its absolute
			// value; for example "-5" gives 消耗5能量 and "10" gives 奖励10能量.
			mErrorMsg = "参加成功，"+ (energy > 0 ? "奖励" + energy : "消耗" + Math.abs(energy)) + "能量";
			// The clicked row becomes status "3" when its "verify" is "1", otherwise "4"; both
			// statuses make a later click on it quit the event.
			boolean needsVerify = false;
			if(ModelUtils.getStringValue(mObjMap, "verify").equals("1")) {
				needsVerify = true;
			}
			// Replaces the row at mPosition in mList, the list the adapter was built with, so
			// notifyDataSetChanged redraws it with the new status.
			mList.remove(mPosition);
			mObjMap.put("status", needsVerify ? "3" : "4");
			mList.add(mPosition, mObjMap);
			mActivitySelectAdapter.notifyDataSetChanged();
			// removeDialog discards the cached dialog so onCreateDialog builds a new one with the
			// current mErrorMsg; showDialog alone would reuse the old message.
			removeDialog(DIALOG_ADD_EVENT_ERROR);
			showDialog(DIALOG_ADD_EVENT_ERROR);
			showDialog(DIALOG_ADD_EVENT_ERROR);
			
		} else {
			mErrorMsg = ModelUtils.getStringValue(objMap, "errorMsg");
			removeDialog(DIALOG_ADD_EVENT_ERROR);
			showDialog(DIALOG_ADD_EVENT_ERROR);
		}
	}
	/** 退出某一活动*/
	private void quitEventProcess(Map<String, Object> objMap) {
		if ("0".equals(ModelUtils.getStringValue(objMap, "code"))) {
			mErrorMsg = "退出成功";
			mList.remove(mPosition);
			// Status "0" returns the row to the joinable state handled by onItemClick.
			mObjMap.put("status", "0");
			mList.add(mPosition, mObjMap);
			mActivitySelectAdapter.notifyDataSetChanged();
			removeDialog(DIALOG_ADD_EVENT_ERROR);
			showDialog(DIALOG_ADD_EVENT_ERROR);
		} else {
			mErrorMsg = ModelUtils.getStringValue(objMap, "errorMsg");
			removeDialog(DIALOG_ADD_EVENT_ERROR);
			showDialog(DIALOG_ADD_EVENT_ERROR);
		}
	}
	
	@Override
	public void onPostExecute(int action, Object object) {
		super.onPostExecute(action, object);
		// Action TASK_ACTIVITY_SELECT ignores a null result; actions TASK_ADD_EVENT and
		// TASK_QUIT_EVENT pass the map on unchecked.
		Map<String, Object> objMap = (Map<String, Object>) object;
		switch(action){
		case DataAsyncTask.TASK_ACTIVITY_SELECT:  // 为第一页得到数据
			if (objMap != null) {  initData(objMap);  }
			break;
		case DataAsyncTask.TASK_ADD_EVENT:  // 参加线下活动
			addEventProcess(objMap);
			break;
		case DataAsyncTask.TASK_QUIT_EVENT:   // 退出线下活动
			quitEventProcess(objMap);
			break;
		default:
			break;
		}
	}
	/** 初始化列表数据*/
	private void initData(Map<String, Object> objMap) {
		if (objMap == null) {
			Tips("没有数据");
		} else {
			List<Map<String, Object>> events = ModelUtils.getListMapValue(objMap, "events");
			// mList is kept as the live adapter data that the join and quit callbacks edit by
			// position.
			mList = events;
			// With no events the list gets an empty adapter, while the category wheel and
			// mClassList are left as they were.
			if (events.size() == 0) {
				Tips("没有数据");
				mActivitySelectAdapter = new ActivitySelectAdapter(this, events);
				mLoadingListView.getListView().setAdapter(mActivitySelectAdapter);
				mActivitySelectAdapter.notifyDataSetChanged();
			} else {
				mActivitySelectAdapter = new ActivitySelectAdapter(this, events);
				mLoadingListView.getListView().setAdapter(mActivitySelectAdapter);
				mLoadingListView.getListView().setOnItemClickListener(this);
				
				// Category names come from the "classs" key of the same response.
				mClassList = ModelUtils.getListMapValue(objMap,"classs");
				categoryWheelView.setViewAdapter(new CategoryAdapter(this, mClassList));
				int current = 0;
				if(!TextUtils.isEmpty(mCategoryIndex)) {
					// The intent id "9" maps to wheel position 6; any other id is parsed as the
					// position itself, so for example "2" selects the third category.
					if("9".equals(mCategoryIndex)) {
						current = 6;
					} else {
						current = Integer.valueOf(mCategoryIndex);
					}
				}
				categoryWheelView.setCurrentItem(current);
				categoryWheelView.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {

					}
				});

				categoryWheelView.addScrollingListener(new OnWheelScrollListener() {
					@Override
					public void onScrollingStarted(WheelView wheel) {
						scrolling = true;
					}

					@Override
					public void onScrollingFinished(WheelView wheel) {
						scrolling = false;
					}
				});
			}
		}
	}

	/**
	 * Builds three dialogs by id: DIALOG_ADD_EVENT asks the user to complete their profile and can
	 * open UserInfoDetailActivity, DIALOG_ADD_EVENT_ERROR shows mErrorMsg, and
	 * DIALOG_ADD_EVENT_NO_LOGIN can open LoginActivity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog ;
		switch(id){
		case DIALOG_ADD_EVENT:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(R.string.add_event_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(ActivitySelectActivity.this, UserInfoDetailActivity.class);
					startActivity(intent);
				}
			}).setNegativeButton(R.string.add_event_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setMessage(R.string.add_event_msg);
			dialog = builder.create();
			break;
		case DIALOG_ADD_EVENT_ERROR:
			AlertDialog.Builder error_builder = new AlertDialog.Builder(this);
			error_builder.setNegativeButton(R.string.add_event_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			// The message is read when the dialog is created, which is why callers remove it
			// before each show.
			error_builder.setMessage(mErrorMsg);
			dialog = error_builder.create();
			break;
		case DIALOG_ADD_EVENT_NO_LOGIN:
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage(R.string.login_please);
			dialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 {
						Intent intent = new Intent(ActivitySelectActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			});
			dialog = dialogBuilder.create();
			break;
		default:
		   dialog = super.onCreateDialog(id);
		   break;
		}
		return dialog;
	}
	
	/** 省城市筛选*/
	@Override
	public void onClick(View v) {
		// The title and the filter button each open one panel and hide the other; the two confirm
		// buttons hide their panel and run a new query.
		switch(v.getId()){
		case R.id.base_title_bar_title:// 在全部的title下面点击title就直接筛选
			// Panels open only after a non-empty category list has loaded, because the wheel
			// positions index mClassList.
			if(null == mClassList || mClassList.size() <= 0) { return ;}
			findViewById(R.id.all_category).setVisibility(View.VISIBLE);
			findViewById(R.id.selected).setVisibility(View.GONE);
			break;
		case R.id.show_comments_back_original:
			if(null == mClassList || mClassList.size() <= 0) { return ;}
			findViewById(R.id.selected).setVisibility(View.VISIBLE);
			findViewById(R.id.all_category).setVisibility(View.GONE);
			break;
		case R.id.checked:
			findViewById(R.id.all_category).setVisibility(View.GONE);
			// 第几个
			int categoryPosition = categoryWheelView.getCurrentItem();
			// categoryPosition--活动分类
			mCategoryIndex = String.valueOf(categoryPosition == 6 ? 9 : categoryPosition);
			// The title shows the name at the wheel position, while the id sent is the mapped one:
			// position 6 shows entry 6 but sends classid "9".
			String categoryName = ModelUtils.getStringValue(mClassList.get(categoryPosition),"classname");
			((TextView) findViewById(R.id.base_title_bar_title)).setText(categoryName);
			
			// A category choice resets province and city to empty and time to "3", the same
			// default as the first query.
			Map<String, String> classMap = new HashMap<String, String>();
			classMap.put("classid", String.valueOf(categoryPosition == 6 ? 9 : categoryPosition));
			classMap.put("province", "");
			classMap.put("city", "");
			classMap.put("time", "3");
			execute(classMap);
			break;
		case R.id.checked_all:
			findViewById(R.id.selected).setVisibility(View.GONE);
			
			// Time-wheel item plus one gives 1 to 4 for 全部, 今天, 明天 and 本周.
			int time = allWheelView.getCurrentItem() + 1;// 时间
			int provincePosition = provinceWheelView.getCurrentItem(); // provincePosition--省份
			String provinceName = "";
			// Position 0 sends an empty province name; other positions send that entry's
			// "classname".
			if(provincePosition != 0) {
				provinceName = (String) AudienceApplication.sProvince.get(provincePosition).get("classname");
			}
			// cityPosition--城市
			int cityPosition = cityWheelView.getCurrentItem();
			String cityName = "";
			if(cityPosition != 0) {
				// mCurrentCity is the list last passed to the city wheel, so cityPosition indexes the
				// entries shown there.
				cityName = (String) mCurrentCity.get(cityPosition).get("classname");
			}
			Map<String, String> filter = new HashMap<String, String>();
			// mCategoryIndex holds the class id sent under R.id.checked, or the id from the intent.
			filter.put("classid", TextUtils.isEmpty(mCategoryIndex) ? "0" : mCategoryIndex);
			filter.put("province", provinceName);
			filter.put("city", cityName);
			// Values 1 and 3 are swapped when sent: 全部 (1) sends "3" and 明天 (3) sends "1", while
			// 今天 (2) and 本周 (4) send "2" and "4".
			if (time == 1 || time == 3)
				filter.put("time", time == 3 ? "1" : "3" + "");
			else
				filter.put("time", time + "");

			execute(filter);
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends a quit request for mEventId after cancelling any earlier one; its result returns as
	 * TASK_QUIT_EVENT.
	 */
	private void executeQuit() {
		cancelQuit();
		mActivitysQuitTask = new ActivitysQuitTask(this,DataAsyncTask.TASK_QUIT_EVENT, this);
		Map<String, String> cookie = new HashMap<String, String>();
		cookie.put("uchome_app_auth",PrefHelper.getString(this,"uchome_app_auth", ""));
		cookie.put("uchome_app_user",PrefHelper.getString(this, "uchome_app_user", ""));
		cookie.put("url", mEventId);
		mActivitysQuitTask.execute(new Map[]{cookie});
	}

	private void cancelQuit() {
		if (mActivitysQuitTask != null) {
			mActivitysQuitTask.cancel(true, true);
		}
		mActivitysQuitTask = null;
	}

	/** 滚轮适配器*/
	private class CategoryAdapter extends AbstractWheelTextAdapter {

		/**
		 * Rows shown by the wheel; each row's "classname" is its text.
		 */
		private List<Map<String, Object>> mList;

		/**
		 * Constructor
		 */
		protected CategoryAdapter(Context context, List<Map<String, Object>> list) {
			// Each wheel item inflates R.layout.category_layout and writes its text into
			// R.id.country_name.
			super(context, R.layout.category_layout, 0);
			mList = list;
			setItemTextResource(R.id.country_name);
		}

		@Override
		public int getItemsCount() {
			return mList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			
			return ModelUtils.getStringValue(mList.get(index), "classname");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position, event id and row are stored before the null check so the join or quit
		// callbacks can find the row later.
		Map<String,Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
		mPosition = position;
		mEventId = ModelUtils.getStringValue(map, "eventid");
		mObjMap = map;
		if(map != null){
			String status = ModelUtils.getStringValue(map, "status");
			Boolean islogin = PrefHelper.getBoolean(this, "islogin", false);
			// Status "0" leads to joining and status "3" or "4" to quitting, both only when logged
			// in; rows with other statuses do nothing.
			if("0".equals(status)) {
				mEventId = ModelUtils.getStringValue(map, "eventid");
				if(islogin) {
					showAddInfoDialog(R.string.add_event_txt);
				} else {
					showDialog(DIALOG_ADD_EVENT_NO_LOGIN);
				}
			}else if("3".equals(status) ||"4".equals(status)) {
				if(islogin) {
					executeQuit();
				} else {
					showDialog(DIALOG_ADD_EVENT_NO_LOGIN);
				}
			}
		}
	}
	
	/**
	 * Shows a dialog with a custom layout; with add_event_txt its confirm button goes on to join,
	 * and with any other title it only dismisses.
	 */
	private void showAddInfoDialog(final int titleRes) {
		final Dialog dlg = new AlertDialog.Builder(this).create();
		Window window = dlg.getWindow();
		dlg.show();
		window.setContentView(R.layout.add_event_view_layout);
		if (titleRes == R.string.add_event_txt) {
			((TextView) window.findViewById(R.id.base_title_bar_title)).setText(R.string.add_event_title_xy);
		} else {
			((TextView) window.findViewById(R.id.base_title_bar_title)).setText(R.string.activity_detail);
		}
		window.findViewById(R.id.show_comments_back_original).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (titleRes == R.string.add_event_txt) {
					// Joining needs a complete profile: without "isfulluserinfo" the
					// DIALOG_ADD_EVENT prompt appears, otherwise addEvent sends the request.
					if (!PrefHelper.getBoolean(ActivitySelectActivity.this, "isfulluserinfo", false)) {
						showDialog(DIALOG_ADD_EVENT);					
					} else {
						addEvent();
					}
				}
			}
		});
	}
}
