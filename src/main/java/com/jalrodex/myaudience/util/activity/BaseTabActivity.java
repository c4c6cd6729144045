/*
 * Hosts tabs with the platform title hidden, an optional NeteaseMenu, and show or hide notices to
 * tab activities. It listens to its own TabHost and, on each tab switch, tells the old tab's
 * activity it is hidden and the new one it is shown. Key events go first to a BaseActivity child's
 * menu, then to this activity's menu, then to default dispatch.
 */
package com.jalrodex.myaudience.util.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.Toast;

import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;
import com.jalrodex.myaudience.util.view.menu.MenuBuilder;
import com.jalrodex.myaudience.util.view.menu.NeteaseMenu;

public class BaseTabActivity extends TabActivity implements BaseDataAsyncTask.DataAsyncCallback,
		TabHost.OnTabChangeListener {

	/**
	 * Id of the tab shown last; null until the first tab change.
	 */
	private String mCurrentTab;

	private NeteaseMenu mMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Registers itself so onTabChanged runs on each tab switch.
		getTabHost().setOnTabChangedListener(this);
		MenuBuilder builder = new MenuBuilder(this);
		if (onCreateOptionsNeteaseMenu(builder)) {
			mMenu = new NeteaseMenu(this, builder);
		}
	}

	/**
	 * 全屏
	 */
	public void makeFullScreen(boolean fullScreen) {
		if (fullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The current tab's BaseActivity gets the key before this activity's own menu.
		Activity child = getCurrentActivity();
		if (child != null && child instanceof BaseActivity) {
			if (((BaseActivity) child).willDispatchKeyEvent(event)) {
				return true;
			} 
		}

		if (willDispatchKeyEvent(event)) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	public boolean willDispatchKeyEvent(KeyEvent event) {
		// False when no menu was built, so keys pass on to default dispatch.
		return isNeteaseMenu() && mMenu.dispatchKeyEvent(event);
	}

	public boolean isNeteaseMenu() {
		return mMenu != null;
	}

	public boolean onCreateOptionsNeteaseMenu(Menu menu) {
		return false;
	}

	@Override
	public void onCancelled(int what) {
	}

	@Override
	public void onPostExecute(int what, Object data) {
	}

	@Override
	public void onPreExecute(int what) {
	}

	@Override
	public void onProgressUpdate(int what, Object data) {
	}

	public void Tips(String message, int duration) {
		Toast.makeText(this, message, duration).show();
	}

	public void Tips(String message) {
		Tips(message, Toast.LENGTH_SHORT);
	}

	public void Tips(int resid) {
		Tips(resid, Toast.LENGTH_SHORT);
	}

	public void Tips(int resid, int duration) {
		Toast.makeText(this, resid, duration).show();
	}

	@Override
	public void onTabChanged(String tabId) {
		// Empty on the first change, when there is no earlier tab to hide.
		if (!TextUtils.isEmpty(mCurrentTab)) {
			// The previous tab's activity is looked up by its tab id in the local activity
			// manager.
			Activity previousActivity = getLocalActivityManager().getActivity(
					mCurrentTab);
			if (previousActivity instanceof OnTabShowOrHideListener) {
				((OnTabShowOrHideListener) previousActivity).onShowOrHide(false);
			}
		}

		Activity activity = getCurrentActivity();
		if (activity instanceof OnTabShowOrHideListener) {
			((OnTabShowOrHideListener) activity).onShowOrHide(true);
		}

		// Stored after the notices so the next change can hide this tab.
		mCurrentTab = tabId;
	}

	/**
	 * Implemented by tab activities that need to react when their tab is shown (true) or hidden
	 * (false).
	 */
	public interface OnTabShowOrHideListener {
		public void onShowOrHide(boolean show);
	}

}
