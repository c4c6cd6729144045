/*
 * Shows a screen of up to six event categories, each with a title and a horizontal list, plus a
 * headline gallery. Each resume starts an ActivitysTask. Its result arrives in onPostExecute,
 * which hands the category list to initData to fill the rows and titles and to record each
 * category's id in cateMap. Tapping a title opens ActivitySelectActivity with the category name
 * and id, and tapping an item opens ActivitysDetailActivity with its eventid. initView must run
 * before any result arrives, because initData and onClick index into the view lists that initView
 * fills.
 */
package com.jalrodex.myaudience.biz.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.adapter.HeadlineAdapter;
import com.jalrodex.myaudience.biz.adapter.HomeListAdapter;
import com.jalrodex.myaudience.biz.task.ActivitysTask;
import com.jalrodex.myaudience.biz.task.DataAsyncTask;
import com.jalrodex.myaudience.biz.view.HeadlineGallery;
import com.jalrodex.myaudience.biz.view.HorizontalListView;
import com.jalrodex.myaudience.util.Pair;
import com.jalrodex.myaudience.util.activity.BaseActivity;
import com.jalrodex.myaudience.util.model.ModelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener for the six category titles and its own item-click
 * listener for every row and the gallery, so onClick and onItemClick serve all of them.
 */
public class ActivitysActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String ACTIVITY_CATEGORY_INDEX = "index";
	public static final String[] ACTIVITY_CATEGORY_TITLE = {
			"", "", "", "", "", "",
	};
	
	private static final String TAG = "AcivitysActivity";

	private static final int DIALOG_REFRESH = 0;

	private static final int MENU_REFRESH = Menu.FIRST;

	private HeadlineGallery mHeadlineGallery;

	private ActivitysTask mActivitysTask;

	/**
	 * Maps the category name shown in a title to its classid. initData fills it and onClick reads
	 * it. If two categories share a name, the later id replaces the earlier one.
	 */
	private Map<String, String> cateMap = new HashMap<String, String>();
	
	/**
	 * Holds the six title views in the order one to six, so index i lines up with index i of
	 * listViews.
	 */
	List<TextView> textViews = new ArrayList<TextView>();

	public static final String ACTIVITY_CATEGORY = "activity_category";

	public static final String ACTIVITY_CATEGORY_INDEX_Y = "index_y";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page_layout);
		setNetEaseTitle(R.string.category_tab);
		setNetEaseTitleGravity(Gravity.CENTER);
		setNetEaseTitleBarVisibility(View.VISIBLE);
		setNetEaseTitleIcon(R.drawable.home_title_icon);
		initView();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the screen reloads the categories. execute
		// cancels any task still in flight first.
		execute();
	}
	
	/**
	 * The order of the adds is the contract: onClick reads textViews by fixed indexes 0 to 5 for
	 * ids one to six, and initData fills row i with category i.
	 */
	private void initView() {
        TextView oneTextView = (TextView) findViewById(R.id.one);
        TextView twoTextView = (TextView) findViewById(R.id.two);
        TextView threeTextView = (TextView) findViewById(R.id.three);
        TextView fourTextView = (TextView) findViewById(R.id.four);
        TextView fiveTextView = (TextView) findViewById(R.id.five);
        TextView sixTextView = (TextView) findViewById(R.id.six);
        
        oneTextView.setOnClickListener(this);
        twoTextView.setOnClickListener(this);
        threeTextView.setOnClickListener(this);
        fourTextView.setOnClickListener(this);
        fiveTextView.setOnClickListener(this);
        sixTextView.setOnClickListener(this);
        
        textViews.add(oneTextView);
        textViews.add(twoTextView);
        textViews.add(threeTextView);
        textViews.add(fourTextView);
        textViews.add(fiveTextView);
        textViews.add(sixTextView);
        
        
        HorizontalListView one = (HorizontalListView) findViewById(R.id.one_list);
        HorizontalListView two = (HorizontalListView) findViewById(R.id.two_list);
        HorizontalListView three = (HorizontalListView) findViewById(R.id.three_list);
        HorizontalListView four = (HorizontalListView) findViewById(R.id.four_list);
        HorizontalListView five = (HorizontalListView) findViewById(R.id.five_list);
        HorizontalListView six = (HorizontalListView) findViewById(R.id.six_list);
        
        listViews.add(one);
        listViews.add(two);
        listViews.add(three);
        listViews.add(four);
        listViews.add(five);
        listViews.add(six);
        
        
    }
		
	/**
	 * 执行
	 */
	private void execute() {
		// Cancels and drops any earlier task before replacing it, so a refresh does not leave two
		// tasks writing to the same rows.
		cancel();
		// TASK_ACTIVITYS_INFO is the request code; onPostExecute only handles results tagged
		// TASK_ACTIVITYS_INFO, so the two values must stay equal.
		mActivitysTask = new ActivitysTask(this, DataAsyncTask.TASK_ACTIVITYS_INFO, this);
		mActivitysTask.execute();
	}

	private void cancel() {
		if (mActivitysTask != null) {
			mActivitysTask.cancel(true, true);
		}
		mActivitysTask = null;
	}

	List<HorizontalListView> listViews = new ArrayList<HorizontalListView>();

	/**
	 * Fills one row and title per category in list order, for example the third map sets
	 * listViews[2] and textViews[2]. Rows past the end of classList keep whatever they showed
	 * before. If classList is null, only the gallery is set up.
	 */
	private void initData(List<Map<String, Object>> classList) {
		List<Pair<String, List<Map<String, Object>>>> hots = new ArrayList<Pair<String, List<Map<String, Object>>>>();
        if (classList != null) {
			
        	int i = 0;
			for (Map<String, Object> map : classList) {
				String className = ModelUtils.getStringValue(map, "classname");
				String classid = ModelUtils.getStringValue(map, "classid");
				List<Map<String, Object>> classEvents = ModelUtils.getListMapValue(map, "classevents");
				hots.add(Pair.create(className, classEvents));
				
				
                // hots grows by one entry each pass and i counts the same passes, so hots.get(i)
                // is the pair just added.
                HomeListAdapter adapter = new HomeListAdapter(this, hots.get(i).second);
                listViews.get(i).setAdapter(adapter);
                listViews.get(i).setOnItemClickListener(this);
                textViews.get(i).setText(hots.get(i).first);
                cateMap.put(className, classid);
                i++;
            }
        }

        // The gallery is looked up and given its listener only on the first call. Later calls only
        // swap in a new adapter built from the static HomeActivity.headLine.
        if (mHeadlineGallery == null) {
            mHeadlineGallery = (HeadlineGallery) findViewById(R.id.headline_gl);
            mHeadlineGallery.setOnItemClickListener(this);
        }

        HeadlineAdapter headlineAdapter = new HeadlineAdapter(this,HomeActivity.headLine);
        mHeadlineGallery.setAdapter(headlineAdapter);

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v , int position, long id) {
		@SuppressWarnings("unchecked")
		Map<String, Object> item = (Map<String, Object>) adapter.getItemAtPosition(position);
		// A null item, for a position with no backing map, opens nothing.
		if (item != null) {
			Intent intent = new Intent(this,ActivitysDetailActivity.class);
			intent.putExtra("eventid",ModelUtils.getStringValue(item,"eventid"));
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsNeteaseMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Casts the parent to AudienceMainActivity, so this screen must be hosted inside it. The
		// parent handles the item first, and MENU_REFRESH reloads only when the parent returns
		// false. The method returns true either way.
		if (!((AudienceMainActivity) getParent()).onMenuItemSelected(featureId, item)) {
			switch (item.getItemId()) {
			case MENU_REFRESH:
				execute();
				break;
			}
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_REFRESH:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getText(R.string.refresh_button));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mActivitysTask != null) {
						mActivitysTask = null;
					}
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Shows the progress dialog before starting the task. onPostExecute removes it when a
	 * TASK_ACTIVITYS_INFO result arrives.
	 */
	public void refresh() {
		if (mActivitysTask != null) {
			cancel();
		}
		showDialog(DIALOG_REFRESH);
		execute();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPostExecute(int what, Object result) {
		super.onPostExecute(what, result);
		switch (what) {
		// Results tagged with any other code are ignored here. A null result still reaches
		// initData, which then refreshes only the gallery.
		case DataAsyncTask.TASK_ACTIVITYS_INFO:
			removeDialog(DIALOG_REFRESH);
			List<Map<String, Object>> classList = (List<Map<String, Object>>) result;
			this.initData(classList);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The name comes from the title text that initData set. Before any data arrives, the
		// titles hold their layout text, and cateMap.get returns null for it. A view id outside
		// the six cases leaves name null.
		Intent intent = new Intent(ActivitysActivity.this, ActivitySelectActivity.class);
		String name = null;
		switch (v.getId()) {
			case R.id.one:
				name = textViews.get(0).getText().toString();
				break;
			case R.id.two:
				name = textViews.get(1).getText().toString();
				break;
			case R.id.three:
				name = textViews.get(2).getText().toString();
				break;
			case R.id.four:
				name = textViews.get(3).getText().toString();
				break;
			case R.id.five:
				name = textViews.get(4).getText().toString();
				break;
			case R.id.six:
				name = textViews.get(5).getText().toString();
				// Only the sixth category adds the ACTIVITY_CATEGORY_INDEX_Y extra.
				intent.putExtra(ACTIVITY_CATEGORY_INDEX_Y, "9");
				break;
		}

		intent.putExtra(ACTIVITY_CATEGORY, name);

		intent.putExtra(ACTIVITY_CATEGORY_INDEX, cateMap.get(name));
		
		startActivity(intent);
		
	}
}
