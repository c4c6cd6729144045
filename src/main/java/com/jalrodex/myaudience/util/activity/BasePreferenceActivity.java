/*
 * Gives preference screens the same shell as BaseActivity: the platform title is hidden, content
 * goes into the content frame of base_container_layout under a custom title bar, and a NeteaseMenu
 * is built when a subclass asks for one. The container is created on the first setContentView
 * call, and the title-bar setters depend on it existing. Key events try this activity's menu, then
 * a BaseTabActivity parent's menu, then default dispatch.
 */
package com.jalrodex.myaudience.util.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;
import com.jalrodex.myaudience.util.view.menu.MenuBuilder;
import com.jalrodex.myaudience.util.view.menu.NeteaseMenu;

public class BasePreferenceActivity extends PreferenceActivity implements
		BaseDataAsyncTask.DataAsyncCallback {
	/**
	 * 标题ICON。TITLE，GRAVITY用于设定TITLE的显示
	 * 
	 * @see #setNetEaseTitleIcon(Drawable)
	 * @see #setNetEaseTitleIcon(int)
	 * @see #setNetEaseTitle(CharSequence)
	 * @see #setNetEaseTitle(int)
	 * @see #setNetEaseTitleGravity(int)
	 */
	private FrameLayout mTitleBar;

	private FrameLayout mExtra;

	/**
	 * 内容区
	 * 
	 * @see #setContentView(View, ViewGroup.LayoutParams)
	 * @see #setContentView(View)
	 * @see #setContentView(int)
	 */
	private FrameLayout mContent;

	/**
	 * 视图树结构
	 * <p>
	 * BaseContainer
	 * <ul>
	 * <li>MTitleBar</li>
	 * <li>MContent</li>
	 * </ul>
	 */
	private View mBaseContainer;

	private LayoutInflater mInflater;

	private NeteaseMenu mMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested ahead of super.onCreate so it precedes any content.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must be ready before a subclass's setContentView(int) or setNetEaseTitleBarExtra(int)
		// inflates through it.
		mInflater = LayoutInflater.from(this);
		super.onCreate(savedInstanceState);
		MenuBuilder builder = new MenuBuilder(this);
		// Only a true return builds the menu; otherwise mMenu stays null and isNeteaseMenu returns
		// false.
		if (onCreateOptionsNeteaseMenu(builder)) {
			mMenu = new NeteaseMenu(this, builder);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// No parent is given, so the root's layout params from XML are lost and MATCH_PARENT is
		// applied by the next overload.
		View view = mInflater.inflate(layoutResID, null);
		setContentView(view);
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (mBaseContainer == null) {
			initBaseView();
		}
		// As in BaseActivity, earlier content is cleared, so mContent holds exactly one child.
		mContent.removeAllViews();
		mContent.addView(view, params);
		// The container, not the passed view, is handed to the platform on every call.
		super.setContentView(mBaseContainer);
	}

	/**
	 * 设置新闻客户端样式的标题
	 */
	public void setNetEaseTitle(int resId) {
		// getText keeps any styling in the resource string.
		setNetEaseTitle(getText(resId));
	}

	public void setNetEaseTitle(CharSequence title) {
		TextView titleTextView = (TextView) mTitleBar
				.findViewById(R.id.base_title_bar_title);
		titleTextView.setText(title);
	}

	public void setNetEaseTitleGravity(int gravity) {
		TextView titleTextView = (TextView) mTitleBar
				.findViewById(R.id.base_title_bar_title);
		titleTextView.setGravity(gravity);
	}

	/**
	 * 设置新闻客户端样式的ICON
	 */
	public void setNetEaseTitleIcon(int resId) {
		setNetEaseTitleIcon(getResources().getDrawable(resId));
	}

	public void setNetEaseTitleIcon(Drawable icon) {
		ImageView iconImageView = (ImageView) mTitleBar
				.findViewById(R.id.base_title_bar_icon);
		iconImageView.setImageDrawable(icon);
		// Null hides the icon completely with GONE; a drawable shows it.
		iconImageView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
	}

	public void setNetEaseTitleBg(int resId) {
		setNetEaseTitleBg(getResources().getDrawable(resId));
	}

	public void setNetEaseTitleBg(Drawable bg) {
		// Applies to the title bar frame only, not the content area.
		mTitleBar.setBackgroundDrawable(bg);
	}

	public void setNetEaseTitleBarVisibility(int visibility) {
		mTitleBar.setVisibility(visibility);
	}

	/**
	 * Needs a ProgressBar with id base_title_bar_pb inside the title bar.
	 */
	public void setNetEaseProgressBarVisibility(int visibility) {
		ProgressBar progressBar = (ProgressBar) mTitleBar
				.findViewById(R.id.base_title_bar_pb);
		progressBar.setVisibility(visibility);
	}

	public void setNetEaseTitleBarExtra(int layoutResID) {
		View view = mInflater.inflate(layoutResID, null);
		setNetEaseTitleBarExtra(view);
	}

	public void setNetEaseTitleBarExtra(View view) {
		setNetEaseTitleBarExtra(view, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public void setNetEaseTitleBarExtra(View view, ViewGroup.LayoutParams params) {
		// Shown on each call; the previous extra view is removed first so only one remains.
		mExtra.setVisibility(View.VISIBLE);
		mExtra.removeAllViews();
		mExtra.addView(view, params);
	}

	private void initBaseView() {
		// Inflated once per activity; the casting lookups need FrameLayouts with these ids.
		mBaseContainer = mInflater
				.inflate(R.layout.base_container_layout, null);
		mTitleBar = (FrameLayout) mBaseContainer
				.findViewById(R.id.base_title_bar);
		mContent = (FrameLayout) mBaseContainer.findViewById(R.id.base_content);
		mExtra = (FrameLayout) mBaseContainer
				.findViewById(R.id.base_title_bar_extra);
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
		// Order matters: this activity's menu, then the parent tab activity's menu, then normal
		// handling; the first to consume the key ends dispatch.
		if(willDispatchKeyEvent(event)){
			return true;
		} else {
			Activity parent = getParent();
			if(parent != null && parent instanceof BaseTabActivity) {
				if(((BaseTabActivity)parent).willDispatchKeyEvent(event)) {
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps the platform options menu hidden; NeteaseMenu takes its place.
		return false;
	}

	public boolean willDispatchKeyEvent(KeyEvent event) {
		return isNeteaseMenu() && mMenu.dispatchKeyEvent(event);
	}

	public boolean isNeteaseMenu() {
		return mMenu != null;
	}

	/**
	 * Called once in onCreate; override to fill the menu and return true.
	 */
	public boolean onCreateOptionsNeteaseMenu(Menu menu) {
		return false;
	}

	/**
	 * Window titles are discarded; use setNetEaseTitle instead.
	 */
	@Override
	public void setTitle(CharSequence title) {
	}

	@Override
	public void setTitle(int titleId) {
		// Forwards to the empty override, so it shows nothing.
		setTitle(getText(titleId));

	}

	/**
	 * No-op defaults for the async callbacks; subclasses override what they use.
	 */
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

	/**
	 * Toast wrappers; the one-argument forms use Toast.LENGTH_SHORT.
	 */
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
}
