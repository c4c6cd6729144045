/*
 * Hosts a three-tab TabHost, and each tab runs RankingListActivity with a tab index (1 to 3) and
 * that tab's spec string as extras. onTabChanged compares the previous and new tab positions to
 * slide content in from the left or from the right. An option-info task fetches category options;
 * when it finishes, onPostExecute reads the JSON cached in VideoPrefHelper under the returned tab
 * tag plus "_option" and turns it into mCategoryOptionData. The static mContext points at the live
 * instance and is cleared in onDestroy only if it still refers to this one.
 */
package com.jalrodex.myaudience.biz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.model.CategoryOptionInfo;
import com.jalrodex.myaudience.biz.task.CategoryOptionInfoTask;
import com.jalrodex.myaudience.biz.task.DataAsyncTask;
import com.jalrodex.myaudience.biz.util.VideoPrefHelper;
import com.jalrodex.myaudience.util.activity.BaseTabActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingActivity extends BaseTabActivity {

	public static final String SCORE_SPEC = "score";
	public static final String NUM_SPEC = "num";
	public static final String TIME_SPEC = "time";

	public static final String FILM_OPTION = "film_option";
	public static final String TV_OPTION = "tv_option";
	public static final String DOC_OPTION = "doc_option";
	public static final String OPTION_TAG = "_option";
	/**
	 * Besides its name, this value is the extra key that carries each tab's spec to
	 * RankingListActivity.
	 */
	public static final String TAG = "CategoryActivity";

	/**
	 * These go out as tab_index and also choose the indicator background in getTabIndicator.
	 */
	private static final int HEAD_TAB = 1;
	private static final int MID_TAB = 2;
	private static final int TAIL_TAB = 3;
	
	private static final int MENU_REFRESH = Menu.FIRST;
	
	private CategoryOptionInfoTask mOptionInfoTask;
	private ArrayList<CategoryOptionInfo> mCategoryOptionData;

	private TabHost mTabHost;
	/**
	 * A value of -1 means no tab has been shown yet, so the first selection runs no animation.
	 */
	private int mCurrentTab = -1;
	private View mCurrentContentView;

	public static Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_activity);
		mContext = this;
		((ImageView) findViewById(R.id.base_title_bar_icon)).setImageResource(R.drawable.home_title_icon);
		((TextView) findViewById(R.id.base_title_bar_title)).setText(R.string.record_tab);
		setupTabs();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	protected void onRestart() {
		super.onRestart();

	}
	/**
	 * Returns the shared static, which is null after the last instance is destroyed.
	 */
	public Context getContext() {
		return mContext;
	}
	// add tabs
	private void setupTabs() {
		mTabHost = getTabHost();
		// The listener is registered before any addTab, so selecting the first tab also reaches
		// onTabChanged.
		mTabHost.setOnTabChangedListener(this);
		mTabHost.setup();

		addTab(SCORE_SPEC, R.string.category_film, HEAD_TAB);
		addTab(NUM_SPEC, R.string.category_tv, MID_TAB);
		addTab(TIME_SPEC, R.string.category_doc, TAIL_TAB);
		mTabHost.setCurrentTab(0);

	}

	/**
	 * The spec serves both as the tab id and as the extra under the TAG key.
	 */
	private void addTab(String spec, int titleid, int type) {
		Intent intent = new Intent();
		intent.putExtra("tab_index", type);
		intent.setClass(this, RankingListActivity.class);
		intent.putExtra(TAG, spec);
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(spec);
		tabSpec.setIndicator(getTabIndicator(titleid, type));
		tabSpec.setContent(intent);
		mTabHost.addTab(tabSpec);
	}

	private View getTabIndicator(int resourceid, int type) {
		// Inflated with a null parent, so the layout params of the root of
		// category_tabwidget_layout are not applied.
		View view = LayoutInflater.from(mContext).inflate(R.layout.category_tabwidget_layout, null);
		TextView tabLabel = (TextView) view.findViewById(R.id.category_tab);
		tabLabel.setText(resourceid);
		switch (type) {

		case HEAD_TAB:
		
			tabLabel.setBackgroundResource(R.drawable.category_head_tab_indicator);
			break;
		case MID_TAB:
			tabLabel.setBackgroundResource(R.drawable.category_head_tab_indicator);
			break;
		case TAIL_TAB:
			tabLabel.setBackgroundResource(R.drawable.category_head_tab_indicator);
			break;
		}
		return view;
	}

	@Override
	public void onTabChanged(String tabId) {
		TabHost tabHost = getTabHost();
		Animation enter_animation = null;
		Animation exit_animation = null;

		// Going from position 2 to 0 (last greater than current) loads the from-left pair, going
		// from 0 to 1 loads the from-right pair, and an equal index loads neither.
		int last_tab = mCurrentTab;
		int current_tab = tabHost.getCurrentTab();

		if (last_tab != -1) {
			if (last_tab > current_tab) {
				enter_animation = AnimationUtils.loadAnimation(this, R.anim.tab_enter_from_left);
				exit_animation = AnimationUtils.loadAnimation(this, R.anim.tab_exit_from_left);
			} else if (last_tab < current_tab) {
				enter_animation = AnimationUtils.loadAnimation(this, R.anim.tab_enter_from_right);
				exit_animation = AnimationUtils.loadAnimation(this, R.anim.tab_exit_from_right);
			}
		}

		// The exit animation goes on the outgoing view before mCurrentContentView is reassigned to
		// the new one.
		if (mCurrentContentView != null && exit_animation != null) {
			mCurrentContentView.setAnimation(exit_animation);
		}

		mCurrentContentView = tabHost.getCurrentView();
		mCurrentTab = current_tab;

		if (enter_animation != null) {
			mCurrentContentView.setAnimation(enter_animation);
		}
	}

	/**
	 * Dropping the reference lets a later start or onDestroy see null and skip the cancel.
	 */
	protected void cancelOptionInfoLoadingTask() {
		if (mOptionInfoTask != null) {
			mOptionInfoTask.cancel(true, true);
		}
		mOptionInfoTask = null;
	}

	private void startOptionInfoTask(String category) {
		this.cancelOptionInfoLoadingTask();
		// Request code TASK_CATEGORY_OPTION must match the case in onPostExecute. Any earlier task
		// is cancelled first, so only one runs.
		mOptionInfoTask = new CategoryOptionInfoTask(mContext, DataAsyncTask.TASK_CATEGORY_OPTION, this);
		mOptionInfoTask.execute(category);
	}

	@Override
	public void onPreExecute(int what) {

		super.onPreExecute(what);
	}

	@Override
	public void onPostExecute(int what, Object result) {
		super.onPostExecute(what, result);
		switch (what) {
		case DataAsyncTask.TASK_CATEGORY_OPTION:
			// The result is the tab tag: for a tag of "film" the key is "film_option", and a
			// missing entry defaults to "{}". If parsing throws, jsonObj stays null and is still
			// passed to the converter.
			if (result != null) {
				String tabTag = (String) result;
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(VideoPrefHelper.getString(this, tabTag + OPTION_TAG, "{}"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mCategoryOptionData = CategoryOptionInfoTask.jsonObject2CategoryOptionInfoList(jsonObj);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelOptionInfoLoadingTask();
		// The static is cleared only when it points at this instance, so a newer instance's
		// reference is kept.
		if (mContext == this) {
			mContext = null;
		}
	}
}
