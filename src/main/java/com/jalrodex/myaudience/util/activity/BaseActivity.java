/*
 * Wraps each screen's content in a shared container inflated from base_container_layout: a custom
 * title bar, an extra slot, and a content frame, with the platform title hidden. The container is
 * built on the first setContentView call, so every title-bar setter needs that call first, or its
 * field is still null. Key events go first to this activity's NeteaseMenu, then to a
 * BaseTabActivity parent's menu, then to default dispatch. Async-task callbacks and toast helpers
 * are supplied as defaults for subclasses.
 */
package com.jalrodex.myaudience.util.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

public class BaseActivity extends Activity implements BaseDataAsyncTask.DataAsyncCallback {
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

    /**
     * Slot for a custom view; setNetEaseTitleBarExtra makes it visible and replaces whatever it
     * held.
     */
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
    
    /**
     * Null unless onCreateOptionsNeteaseMenu returned true during onCreate; isNeteaseMenu reports
     * which.
     */
    private NeteaseMenu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is added, so it comes ahead
        // of super.onCreate and any setContentView from a subclass.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set here because setContentView(int), initBaseView and setNetEaseTitleBarExtra(int) all
        // inflate through it.
        mInflater = LayoutInflater.from(this);
        super.onCreate(savedInstanceState);
        MenuBuilder builder = new MenuBuilder(this);
        // Subclasses fill the builder in onCreateOptionsNeteaseMenu and return true to get a menu;
        // the default returns false, leaving mMenu null.
        if(onCreateOptionsNeteaseMenu(builder)) {
            mMenu = new NeteaseMenu(this, builder);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the layout root's own layout params are dropped and replaced
        // by the MATCH_PARENT ones from setContentView(View).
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
        // Earlier content is removed first, so mContent holds exactly one child.
        mContent.removeAllViews();
        mContent.addView(view, params);
        // The same container is handed to the window on every call; only the content frame's child
        // changes between calls.
        super.setContentView(mBaseContainer);
    }

    /**
     * 设置新闻客户端样式的标题
     */
    public void setNetEaseTitle(int resId) {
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
        // A null drawable collapses the icon with GONE so the title can take its space; any
        // drawable makes it visible again.
        iconImageView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
    }

    public void setNetEaseTitleBg(int resId) {
        setNetEaseTitleBg(getResources().getDrawable(resId));
    }

    public void setNetEaseTitleBg(Drawable bg) {
        mTitleBar.setBackgroundDrawable(bg);
    }

    public void setNetEaseTitleBarVisibility(int visibility) {
        mTitleBar.setVisibility(visibility);
    }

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
        // Shown on each call; the earlier extra view, if any, is removed so the slot holds one
        // child.
        mExtra.setVisibility(View.VISIBLE);
        mExtra.removeAllViews();
        mExtra.addView(view, params);
    }

    private void initBaseView() {
        // Inflated once; the three frames are found by id, so the layout must hold base_title_bar,
        // base_content and base_title_bar_extra as FrameLayouts or the casts fail.
        mBaseContainer = mInflater.inflate(R.layout.base_container_layout, null);
        mTitleBar = (FrameLayout) mBaseContainer
                .findViewById(R.id.base_title_bar);
        mContent = (FrameLayout) mBaseContainer.findViewById(R.id.base_content);
        mExtra = (FrameLayout) mBaseContainer.findViewById(R.id.base_title_bar_extra);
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
		// Example: with no menu of its own and a BaseTabActivity parent whose menu consumes the
		// key, the event stops at the parent's menu and default dispatch never runs.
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
		// Returning false keeps the platform options menu from showing; menus go through
		// NeteaseMenu and the key routing above.
		return false;
	}

	public boolean willDispatchKeyEvent(KeyEvent event) {
		// False whenever no menu was built, so key events fall through to normal dispatch.
		return isNeteaseMenu() && mMenu.dispatchKeyEvent(event);
	}

	public boolean isNeteaseMenu() {
		return mMenu != null;
	}
	
	/**
	 * Called once from onCreate with a new builder; override to add items and return true.
	 */
	public boolean onCreateOptionsNeteaseMenu(Menu menu) {
		return false;
	}

	/**
	 * Platform titles are discarded because the window has no title; the visible title is set with
	 * setNetEaseTitle.
	 */
	@Override
	public void setTitle(CharSequence title) {
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the string and forwards to the override above, so this call has no visible
		// effect either.
		setTitle(getText(titleId));
		
	}

	/**
	 * The four DataAsyncCallback methods are no-op defaults; subclasses override the ones they
	 * need.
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
	 * duration goes straight to Toast, normally Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
	 */
	public void Tips(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    public void Tips(String message) {
        Tips(message, Toast.LENGTH_SHORT);
    }

    /**
     * Resource-id form; resid must name a string resource, and the one-argument forms use
     * Toast.LENGTH_SHORT.
     */
    public void Tips(int resid) {
        Tips(resid, Toast.LENGTH_SHORT);
    }

    public void Tips(int resid, int duration) {
        Toast.makeText(this, resid, duration).show();
    }
}
