/*
 * Hosts two tabs, each running ReviewListActivity with the event, type and picture ids from this
 * activity's launch extras plus a tab index of 1 or 2. The "from" extra picks the starting tab:
 * "1" selects the second tab and any other value the first, both when the tabs are built and on
 * every resume. onTabChanged slides the outgoing and incoming tab views left or right by comparing
 * the previous and new tab index. The comment button opens CaptureActivity with the static
 * mEventId and mTitle, and is hidden when "from" equals LoginActivity's simple name.
 */
package com.jalrodex.myaudience.biz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.task.CategoryOptionInfoTask;
import com.jalrodex.myaudience.util.activity.BaseTabActivity;

public class ReviewActivity extends BaseTabActivity implements
		OnClickListener {
	/**
	 * Also used in addTab as the extra key that carries each tab's tag.
	 */
	public static final String TAG = "CategoryActivity";

	/**
	 * Tab tags; each tab receives its tag under the TAG extra key.
	 */
	public static final String PHOTO_SPEC = "score";
	public static final String REVIEW_SPEC = "time";
	
    public static final String TV_OPTION = "tv_option";
    public static final String FILM_OPTION = "film_option";
    public static final String DOC_OPTION = "doc_option";
    public static final String OPTION_TAG = "_option";

    public static final String FROM_ACTIVITY = "from";
    
    /**
     * 最上方的按钮容器
     */
    private static final int HEAD_TAB = 1;

    private static final int MID_TAB = 2;
    /**
     * 当前呈现的是哪个Tab
     */
    private int mCurrentTab = -1;
    private static final int MENU_REFRESH = Menu.FIRST;
    private CategoryOptionInfoTask mOptionInfoTask;
    private TabHost mTabHost;
    private String mType;
    /**
     * Static, so the value persists across instances; onCreate overwrites it only when the launch
     * intent has extras.
     */
    public static String mEventId;
    /**
     * This class only reads it; while it is null or empty the comment button does nothing.
     */
    public static String mTitle;
    private String mPicId;
    private Context mContext;
    private View mCurrentContentView;
    private String mFromActivity;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.review_activity);
	    Bundle data = getIntent().getExtras();
	    if (data != null) {
	        mEventId = data.getString("eventid");
            mPicId = data.getString("picid");
            mType = data.getString("type");
    	    mFromActivity = data.getString(FROM_ACTIVITY);
	    }
	    
	    mContext = this;
	    findViewById(R.id.btn_back).setOnClickListener(this);
	    Button button = (Button) findViewById(R.id.show_comments_back_original);
	    // The comparison is with LoginActivity's simple class name, so a caller must pass that
	    // exact string as the from extra to hide the button.
	    if(LoginActivity.class.getSimpleName().equals(mFromActivity)) {
    	    button.setVisibility(View.GONE);
	    } else {
            button.setVisibility(View.VISIBLE);
	    }
        button.setText("评论");
        button.setOnClickListener(this);
	    setupTabs();
    }
    
    public Context getContext() {
    	return mContext;
    }

    @Override
    protected void onResume() {
        super.onResume();
        int currentIndex = 0;
        // Repeating the selection on each resume puts back the tab chosen by the from extra, so
        // the user's own choice is lost after leaving and returning.
        if("1".equals(mFromActivity)) {
        	currentIndex = 1;
        }
        mTabHost.setCurrentTab(currentIndex);
    }
    
    private void setupTabs() {
        mTabHost = getTabHost();
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setup();
        addTab(PHOTO_SPEC, R.string.revice_tab_photo, HEAD_TAB);
        addTab(REVIEW_SPEC, R.string.revice_tab_review, MID_TAB);
        int currentIndex = 0;
        if("1".equals(mFromActivity)) {
        	currentIndex = 1;
        }
        mTabHost.setCurrentTab(currentIndex);
    }

    private void addTab(String tag, int labelId, int type) {
        Intent intent = new Intent();
        // setupTabs runs at the end of onCreate, after these ids are read from the extras, so each
        // tab gets the current values.
        intent.putExtra("tab_index", type);
        intent.putExtra("eventid", mEventId);
        intent.putExtra("type", mType);
        intent.putExtra("picid", mPicId);
        intent.setClass(this, ReviewListActivity.class);
        intent.putExtra(TAG, tag);
        TabHost.TabSpec tabSpec = this.mTabHost.newTabSpec(tag);
        tabSpec.setIndicator(getTabIndicator(labelId, type));
        tabSpec.setContent(intent);
        this.mTabHost.addTab(tabSpec);
    }

    private View getTabIndicator(int resourceid, int type) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.category_tabwidget_layout, null);
        TextView tabLabel = ((TextView) view.findViewById(R.id.category_tab));
        tabLabel.setText(resourceid);

        // Both tab types use the same background; any other type keeps the layout's default.
        switch (type) {
        case HEAD_TAB:
            tabLabel.setBackgroundResource(R.drawable.category_head_tab_indicator);
            break;
        case MID_TAB:
            tabLabel.setBackgroundResource(R.drawable.category_head_tab_indicator);
            break;
        default:
            break;
        }
        return view;
    }
    @Override
    public void onTabChanged(String tabId) {
		TabHost tabHost = getTabHost();
        Animation enter = null;
        Animation exit = null;
        // Going from tab 1 to tab 0 gives last > now and the views slide from the left; going from
        // 0 to 1 slides them from the right; equal indexes or a first change with last at -1 leave
        // both animations null.
        int last = mCurrentTab;
        int now = tabHost.getCurrentTab();
        if (last != -1) {
            if (last > now) {
                enter = AnimationUtils.loadAnimation(this,
                        R.anim.tab_enter_from_left);
                exit = AnimationUtils.loadAnimation(this,
                        R.anim.tab_exit_from_left);
            } else if (last < now) {
                enter = AnimationUtils.loadAnimation(this,
                        R.anim.tab_enter_from_right);
                exit = AnimationUtils.loadAnimation(this,
                        R.anim.tab_exit_from_right);
            }
        }
        // The exit animation goes on the view being left, read before mCurrentContentView is
        // replaced below with the new tab's view.
        if (mCurrentContentView != null) {
            if (exit != null) {
                mCurrentContentView.setAnimation(exit);
            }
        }
        mCurrentContentView = tabHost.getCurrentView();
        mCurrentTab = now;
        if (enter != null) {
            mCurrentContentView.setAnimation(enter);
        }

    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_comments_back_original:
			// With no title the click is ignored; otherwise CaptureActivity opens and this screen
			// finishes, so the new screen takes its place.
			if (!TextUtils.isEmpty(mTitle)) {
				Intent intent = new Intent(this, CaptureActivity.class);
				intent.putExtra("eventid", mEventId);
				intent.putExtra("title", mTitle);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

}
