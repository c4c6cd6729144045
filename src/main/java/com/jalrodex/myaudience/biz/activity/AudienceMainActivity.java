/*
 * Hosts a five-tab screen where each tab runs its own child activity, and slides tab contents left
 * or right depending on whether the new tab lies before or after the old one. The back key and the
 * exit menu item both open one confirm-exit dialog. A login broadcast is registered in onCreate
 * and unregistered in onDestroy. The preference "isupadte" links the steps of the update flow:
 * initTab starts CheckUpdateTask only while it holds NULL, onPostExecute may show an upgrade
 * dialog whose buttons store NOW, LATER or NO, and confirming exit sets it back to NULL.
 */
package com.jalrodex.myaudience.biz.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.app.AudienceApplication;
import com.jalrodex.myaudience.biz.task.CheckUpdateTask;
import com.jalrodex.myaudience.biz.task.DataAsyncTask;
import com.jalrodex.myaudience.biz.util.VideoPrefHelper;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.PrefHelper;
import com.jalrodex.myaudience.util.activity.BaseTabActivity;
import com.jalrodex.myaudience.util.model.ModelUtils;

import java.util.Map;

/**
 * Tab indices follow the order of the addTab calls in initTab: 0 home, 1 activitys, 2 capture, 3
 * ranking, 4 personal center; openCameraActivity depends on capture being index 2.
 */
public class AudienceMainActivity extends BaseTabActivity {
	private static final String TAG = "AudienceMainActivity";
	
	/**
	 * Tab spec ids; HOME_SPEC is also the key of the bundle extra that initTab forwards to the
	 * home tab.
	 */
	public static final String HOME_SPEC = "home";
	public static final String ACTIVITYS_SPEC = "activitys";
	public static final String RECORD_SPEC = "capture";
	public static final String RANKING_SPEC = "ranking";
	public static final String PERSONAL_CENTER_SPEC = "personalcenter";
	
	private CheckUpdateTask mCheckUpdateTask;
	
	/**
	 * Ids passed to showDialog; onCreateDialog builds DIALOG_EXIT itself and hands any other id to
	 * the superclass.
	 */
	private static final int DIALOG_EXIT = 0;
	private static final int DIALOG_CONFIRM_TRAN_PLAY_RECORD = 1;
	/**
	 * -1 means no tab has been recorded yet, so onTabChanged picks no animation on its first call.
	 */
	private int mCurrentTab = -1;
	/**
	 * Content view of the tab last shown, kept so it can get the exit animation on the next
	 * switch.
	 */
	private View mCurrentContentView;
	/**
	 * MENU_BASE serves as both the group id and the first item id, giving ids 1000, 1001 and 1002.
	 */
	public static final int MENU_BASE = 1000;
	public static final int MENU_SUBSCRIBE = MENU_BASE;
	public static final int MENU_SETTING = MENU_SUBSCRIBE + 1;
	public static final int MENU_EXIT = MENU_SETTING + 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The receiver field is already set by its initializer when onCreate runs; each
		// registration here is matched by the unregisterReceiver in onDestroy.
		registerReceiver(mLoginReceiver, new IntentFilter(AudienceApplication.ACTION_LOGIN));
		setContentView(R.layout.main);
		// The listener is set before initTab, so selecting the first tab while tabs are added
		// already passes through onTabChanged.
		getTabHost().setOnTabChangedListener(this);
		initTab();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(mLoginReceiver);
	}

	@SuppressWarnings("deprecation")
	private void initTab() {
		Intent intent = new Intent(this, HomeActivity.class); // Initial Activity
		// Only the home tab receives the extras that arrive in the launching intent under
		// HOME_SPEC.
		Bundle bundle = getIntent().getBundleExtra(HOME_SPEC);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		addTab(HOME_SPEC, intent, R.string.home_tab, R.drawable.home_tab_indicator);
		
		intent = new Intent(this, ActivitysActivity.class); // Initial Activity
		addTab(ACTIVITYS_SPEC, intent, R.string.category_tab, R.drawable.category_tab_indicator);
		
		intent = new Intent(this, CaptureActivity.class);	
		// The capture tab passes 0 as its image id, so its indicator gets no drawable from addTab.
		addTab(RECORD_SPEC, intent, R.string.record_tab, 0);
		
		intent = new Intent(this, RankingActivity.class); // Initial Activity
		addTab(RANKING_SPEC, intent, R.string.search_tab, R.drawable.search_tab_indicator);
		
		intent = new Intent(this, PersonalCenterActivity.class); // Initial Activity
		addTab(PERSONAL_CENTER_SPEC, intent, R.string.personal_center_tab, R.drawable.personal_center_tab_indicator);
		
		
		// The check runs only while the stored choice is NULL, which is also the default; after
		// NOW, LATER or NO it is skipped until the exit dialog resets the value.
		String updateChoice=PrefHelper.getString(AudienceMainActivity.this, "isupadte",UpdateValues.NULL.toString()); 
		if(updateChoice.equals(UpdateValues.NULL.toString())){
			startCheckUpdateTask();
		}
	}
	
	/**
	 * Each indicator is a freshly inflated main_tabwidget_layout with only its image set; a tab's
	 * index is the order in which addTab was called.
	 */
	private void addTab(String id, Intent intent, int tagId, int imgId) {
		LayoutInflater inflater = LayoutInflater.from(this); 
		TabHost tabhost = getTabHost(); //Get TabHost
		TabHost.TabSpec tabspec = tabhost.newTabSpec(id); //Create tab spec
		View view;		
		
		view= inflater.inflate(R.layout.main_tabwidget_layout, null);

		final ImageView img = (ImageView)view.findViewById(R.id.main_tabwidget_img);
		img.setImageResource(imgId);
		tabspec.setIndicator(view);
		tabspec.setContent(intent);
		tabhost.addTab(tabspec); //添加一个tab标签
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key down always opens the exit dialog and consumes the event, because dispatch is
		// never true; other keys and actions go to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			boolean dispatch = false;
			if (!dispatch) {
				showDialog(DIALOG_EXIT);
				return true;
			}
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * All three items share order MENU_SUBSCRIBE, so their order among themselves comes from
	 * insertion.
	 */
	public boolean onCreateOptionsNeteaseMenu(Menu menu) {
		
		MenuItem item = menu.add(MENU_BASE, MENU_SUBSCRIBE, MENU_SUBSCRIBE, R.string.menu_favorite);
		item.setIcon(R.drawable.ic_menu_subscribe);
		
		item = menu.add(MENU_BASE, MENU_SETTING, MENU_SUBSCRIBE, R.string.menu_setting);
		item.setIcon(R.drawable.ic_menu_setting);
		
		item = menu.add(MENU_BASE, MENU_EXIT, MENU_SUBSCRIBE, R.string.menu_exit);
		item.setIcon(R.drawable.ic_menu_quit);
		
		return true;
	}
	
	/**
	 * Only exit and setting return true; any other item id, the subscribe item included, returns
	 * false.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case MENU_EXIT:
			showDialog(DIALOG_EXIT);
			ret = true;
			break;
		case MENU_SETTING:
			startActivity(new Intent(this, SettingActivity.class));
			ret = true;
			break;
		}
		
		return ret;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_EXIT:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Resetting the choice to NULL makes the next start run the update check
					// again.
					PrefHelper.putString(AudienceMainActivity.this, "isupadte",UpdateValues.NULL.toString()); 
					exit();
				}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setMessage(R.string.msg_exit);
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	@Override
	public void onTabChanged(String tabId) {
		super.onTabChanged(tabId);
		
		TabHost tabHost = getTabHost();
		Animation inAnim = null;
		Animation outAnim = null;
		int lastIndex = mCurrentTab;
		int currentIndex = tabHost.getCurrentTab();
		
		if (lastIndex != -1) {
			if (lastIndex > currentIndex) {
				inAnim = AnimationUtils.loadAnimation(this, R.anim.tab_enter_from_left);
				outAnim = AnimationUtils.loadAnimation(this, R.anim.tab_exit_from_left);
			} else if (lastIndex < currentIndex) {
				inAnim = AnimationUtils.loadAnimation(this, R.anim.tab_enter_from_right);
				outAnim = AnimationUtils.loadAnimation(this, R.anim.tab_exit_from_right);
			}
		}
		
		// The outgoing view must get its animation before mCurrentContentView is replaced by the
		// new tab's view.
		if (mCurrentContentView != null && outAnim != null)  {
			mCurrentContentView.setAnimation(outAnim);
		}
		
		mCurrentContentView = tabHost.getCurrentView();
		mCurrentTab = currentIndex;
		
		if (inAnim != null) {
			mCurrentContentView.setAnimation(inAnim);
		}
	}
	
	private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			AudienceMainActivity.this.onStateChanged();
		}
	};
	
	/**
	 * Runs for each ACTION_LOGIN broadcast received while the activity is registered.
	 */
	private void onStateChanged() {
		Logger.d(TAG, "onLoginChanged");
		
		AudienceApplication app = (AudienceApplication) getApplication();
		
		app.isLogin();
		VideoPrefHelper.isPlayRecordSync(this);
	}
	
	/**
	 * For the update request, result is read as a map with "code" and "data", and "data" supplies
	 * "version", "path" and "content".
	 */
	public void onPostExecute(int reqId, Object result) {
		super.onPostExecute(reqId, result);
		switch (reqId) {
			// TASK_ACTIVITY_CheckUpdate is the request id given to CheckUpdateTask in
			// startCheckUpdateTask. After this case it falls through to default, which only breaks.
			case DataAsyncTask.TASK_ACTIVITY_CheckUpdate:
			Map<String, Object> cjson = (Map<String, Object>) result;
			// A null or empty result ends the case without a prompt.
			if (cjson == null || cjson.size() < 1) {
				break;
			}
			
			String code = (String) cjson.get("code");	
			
			if (code.equals("0")) {
			  // "ischeckedupdate" is set for any response with code "0", before the versions are
			  // compared, so it is stored even when no dialog follows.
			  PrefHelper.putBoolean(AudienceMainActivity.this, "ischeckedupdate", true);

				Map<String, Object> data;
				data = ModelUtils.getMapValue(cjson, "data");


				
				PackageManager packageManager = this.getPackageManager();		
				PackageInfo packInfo = null;
				try {
					// Reads this app's own version name to compare with the server's.
					packInfo = packageManager.getPackageInfo(getPackageName(),0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}	
				String version = packInfo.versionName; 
				
				final String serverversion = (String) data.get("version");
				final String downloudpath = (String) data.get("path");	
				final String content = (String) data.get("content");
				// Version names are compared part by part as whole numbers. For example, local "1.9"
				// against server "1.10" or "1.9.1" gives a negative result and the dialog is shown,
				// while an equal or older server version shows nothing.
				String[] localparts=version.trim().split("\\.");
				String[] serverparts=serverversion.trim().split("\\.");
				int comparison=0;
				// The loop stops at the first part that differs; a missing part counts as 0, so
				// "1.2" and "1.2.0" compare equal.
				for (int i = 0; comparison == 0 && i < Math.max(localparts.length, serverparts.length); i++) {
					int l = i < localparts.length ? Integer.parseInt(localparts[i]) : 0;
					int s = i < serverparts.length ? Integer.parseInt(serverparts[i]) : 0;
					comparison = l < s ? -1 : (l > s ? 1 : 0);
				}
				

				//有更新提示弹出框  大于0服务器版本低于本地版本 小于0服务器版本高于本地版本
				if(comparison<0){
				new AlertDialog.Builder(AudienceMainActivity.this)
				.setTitle(content+" "+serverversion)
				.setMessage("确认要升级吗？")
				.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// Storing NOW skips the check on later starts until exit; the download
                    	// path is then opened with ACTION_VIEW.
                    	PrefHelper.putString(AudienceMainActivity.this, "isupadte",UpdateValues.NOW.toString()); 
                    	Intent intent=new Intent();
                    	intent.setAction(Intent.ACTION_VIEW);
                    	Uri content_url=Uri.parse(downloudpath);
                    	intent.setData(content_url);
                    	startActivity(intent);
                    	
                    }
                })
                .setNegativeButton("稍后升级", new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                		// LATER also skips the check on later starts until the exit dialog resets
                		// it.
                		PrefHelper.putString(AudienceMainActivity.this, "isupadte",UpdateValues.LATER.toString()); 
                	}
                })
                .setNeutralButton("暂不升级", new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                		// The refused server version is stored together with the NO choice.
                		PrefHelper.putString(AudienceMainActivity.this, "isupadte",UpdateValues.NO.toString()); 
                        PrefHelper.putString(AudienceMainActivity.this, "serververion",serverversion); 
                	}
                })
                .show();
			
				}
			}
	  default:  
		  break;
			}

	}
	
	/**
	 * Any earlier task is cancelled first so that only one check runs; the task reports back to
	 * onPostExecute with TASK_ACTIVITY_CheckUpdate as its request id.
	 */
	private void startCheckUpdateTask() {        
		cancelCheckUpdateTask();
		
		mCheckUpdateTask = new CheckUpdateTask(this, DataAsyncTask.TASK_ACTIVITY_CheckUpdate, this);
		mCheckUpdateTask.execute(null);
    }
    
    private void cancelCheckUpdateTask() {
        if (mCheckUpdateTask != null) { 
        	mCheckUpdateTask.cancel(true, true);
        }
        
        mCheckUpdateTask = null;
    }
	
	/**
	 * Exiting only finishes this activity.
	 */
	private void exit() {
		finish();
	}	
	/**
	 * Switches to index 2, the capture tab, and records that index in mCurrentTab.
	 */
	public void openCameraActivity(View view){
		getTabHost().setCurrentTab(2);
		mCurrentTab = getTabHost().getCurrentTab();
	}
}
