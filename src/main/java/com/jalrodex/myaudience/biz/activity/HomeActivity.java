/*
 * Builds the home tab from one index.php result map. onCreate takes the map from the launching
 * intent when it is there; otherwise onResume starts a HeadlineInfoTask, and its result reaches
 * onPostExecute. initData is the only place that stores the map, publishes the adverts in the
 * static headLine and gives each of the four views its adapter. At most one task runs at a time,
 * because every start and onDestroy cancel the earlier one first. A tap is routed by the view it
 * came from: pictures open ReviewActivity and events open ActivitysDetailActivity.
 */
package com.jalrodex.myaudience.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.adapter.HeadlineAdapter;
import com.jalrodex.myaudience.biz.adapter.HomeHotListAdapter;
import com.jalrodex.myaudience.biz.adapter.HomeListAdapter;
import com.jalrodex.myaudience.biz.model.HomeInfoModel;
import com.jalrodex.myaudience.biz.task.DataAsyncTask;
import com.jalrodex.myaudience.biz.task.HeadlineInfoTask;
import com.jalrodex.myaudience.biz.view.HeadlineGallery;
import com.jalrodex.myaudience.biz.view.HorizontalListView;
import com.jalrodex.myaudience.util.activity.BaseActivity;
import com.jalrodex.myaudience.util.model.ModelUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Home tab: headline gallery, recommended events, hot and new pictures, all from index.php.
 * The data comes from the welcome screen (extra HeadlineInfoTask.HEADLINES), or is loaded here
 * when that is missing.
 */
public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "HomeActivity";

    /**
     * The adverts of the last home data; ActivitysActivity shows them in its own gallery.
     */
    public static List<Map<String, Object>> headLine;

    /**
     * The running load, or null when none runs; both cancel() and onPostExecute clear it.
     */
    private HeadlineInfoTask mHeadlineInfoTask;

    /**
     * The index.php data shown now; null until it is handed on or loaded.
     */
    private Map<String, Object> mData;

    private HeadlineGallery mHeadlineGallery;
    private HorizontalListView mRecommendList;
    private HorizontalListView mHotList;
    private HorizontalListView mNewList;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page_layout);
        setNetEaseTitle(R.string.home_tab);
        setNetEaseTitleGravity(Gravity.CENTER);
        setNetEaseTitleBarVisibility(View.VISIBLE);
        setNetEaseTitleIcon(R.drawable.home_title_icon);

        mHeadlineGallery = (HeadlineGallery) findViewById(R.id.headline_gl);
        mRecommendList = (HorizontalListView) findViewById(R.id.recommend_list);
        mHotList = (HorizontalListView) findViewById(R.id.hot_list);
        mNewList = (HorizontalListView) findViewById(R.id.new_list);
        // All four views share this activity as their listener, and onItemClick tells them apart
        // by the parent view.
        mHeadlineGallery.setOnItemClickListener(this);
        mRecommendList.setOnItemClickListener(this);
        mHotList.setOnItemClickListener(this);
        mNewList.setOnItemClickListener(this);

        Bundle extras = getIntent().getExtras();
        Object data = extras == null ? null : extras.get(HeadlineInfoTask.HEADLINES);
        // Anything other than a map, or no extra at all, leaves mData null, so onResume loads the
        // data instead. The views must already be found at this point, because initData sets their
        // adapters.
        if (data instanceof Map) {
            initData((Map<String, Object>) data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without data (none handed on, or the last load failed) it loads again.
        if (mData == null) {
            execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancel();
    }

    private void execute() {
        // Only one task is kept: any earlier task is cancelled before the new one is created.
        cancel();
        mHeadlineInfoTask = new HeadlineInfoTask(this, DataAsyncTask.TASK_HEADLINE_INFO, this);
        mHeadlineInfoTask.execute();
    }

    private void cancel() {
        if (mHeadlineInfoTask != null) {
            mHeadlineInfoTask.cancel(true, true);
        }
        mHeadlineInfoTask = null;
    }

    private void initData(Map<String, Object> data) {
        mData = data;
        // Replaced on every load. Unlike the other lists it is not passed through listOf, so it
        // may be null here for ActivitysActivity as well as for this gallery.
        headLine = ModelUtils.getListMapValue(data, HomeInfoModel.PARAM_ADVERTS);
        mHeadlineGallery.setAdapter(new HeadlineAdapter(this, headLine));
        mRecommendList.setAdapter(new HomeListAdapter(this,
                listOf(data, HomeInfoModel.PARAM_RECOMMOND_EVENTS)));
        mHotList.setAdapter(new HomeHotListAdapter(this, listOf(data, HomeInfoModel.PARAM_HOTPICS), 1));
        mNewList.setAdapter(new HomeHotListAdapter(this, listOf(data, HomeInfoModel.PARAM_NEWPICS), 2));
    }

    /**
     * The list adapters need a non-null list, so a missing section shows empty.
     */
    private List<Map<String, Object>> listOf(Map<String, Object> data, String key) {
        List<Map<String, Object>> list = ModelUtils.getListMapValue(data, key);
        return list != null ? list : new ArrayList<Map<String, Object>>();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPostExecute(int what, Object result) {
        super.onPostExecute(what, result);
        switch (what) {
        case DataAsyncTask.TASK_HEADLINE_INFO:
            // Cleared first, so a later cancel() does not act on the finished task.
            mHeadlineInfoTask = null;
            // On failure mData stays as it was; if it is still null, the next onResume starts the
            // load again.
            if (result == null) {
                Tips(R.string.load_page_fail);
            } else {
                initData((Map<String, Object>) result);
            }
            break;
        }
    }

    /**
     * Pictures (hot and new lists) open their reviews; events (gallery and recommended list)
     * open their detail.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        @SuppressWarnings("unchecked")
        Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
        // Guards a position that has no item behind it.
        if (item == null) {
            return;
        }
        Intent intent;
        // The view, not the item's contents, decides the target: items of the hot and new lists
        // must carry PARAM_PICID, and those of the gallery and recommended list PARAM_EVENTID.
        if (parent == mHotList || parent == mNewList) {
            intent = new Intent(this, ReviewActivity.class);
            intent.putExtra("picid", ModelUtils.getStringValue(item, HomeInfoModel.PARAM_PICID));
            intent.putExtra("type", "2");
        } else {
            intent = new Intent(this, ActivitysDetailActivity.class);
            intent.putExtra("eventid", ModelUtils.getStringValue(item, HomeInfoModel.PARAM_EVENTID));
        }
        startActivity(intent);
    }
}
