/*
 * Shows one tab of a ranking list and lets a logged-in user join or quit the event behind a row.
 * Each request sends the auth values stored in preferences along with a "url" value. onResume
 * starts the list task, and every task result comes back through onPostExecute, which routes it by
 * task number to initData, the page-append branch, addEventProcess or quitEventProcess. Paging
 * sends the last row's sort value as "line" so the next page can follow on. onItemClick stores the
 * tapped row's position, event id and map in fields, and the join and quit handlers later use
 * those fields to rewrite that row's status in place.
 */
package com.jalrodex.myaudience.biz.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.adapter.RankingListAdapter;
import com.jalrodex.myaudience.biz.task.ActivitysQuitTask;
import com.jalrodex.myaudience.biz.task.AddEventTask;
import com.jalrodex.myaudience.biz.task.DataAsyncTask;
import com.jalrodex.myaudience.biz.task.RankingListTask;
import com.jalrodex.myaudience.biz.task.RankingMoreTask;
import com.jalrodex.myaudience.biz.view.LoadingListView;
import com.jalrodex.myaudience.util.PrefHelper;
import com.jalrodex.myaudience.util.activity.BaseActivity;
import com.jalrodex.myaudience.util.model.ModelUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "RankingListActivity";

    private LoadingListView listView;
    private List<Map<String, Object>> mList;
    private RankingListAdapter mAdapter;
    private RankingListTask mRankingListTask;
    /**
     * Tab index as text, taken from the "tab_index" extra. It is sent as "url" for list and page
     * requests, and getData uses it to pick the sort field.
     */
    private String mIndex;
    private RankingMoreTask mRankingMoreTask;
    /**
     * Sort value of the last loaded row, sent as "line" to request the next page.
     */
    private String mLine;
    private static final int MENU_REFRESH = Menu.FIRST;
    private static final int DIALOG_REFRESH = 0;
    // 加入活动问题
    private static final int DIALOG_ADD_EVENT = 1;
    private static final int DIALOG_ADD_EVENT_NO_LOGIN = 2;
    /**
     * Reused for success messages as well as failures; the dialog text comes from mErrorMsg.
     */
    private static final int DIALOG_ADD_EVENT_ERROR = 3;
    private AddEventTask mAddEventTask;
    private ActivitysQuitTask mActivitysQuitTask;

    /**
     * Read only when DIALOG_ADD_EVENT_ERROR is built, which is why each caller removes that dialog
     * before showing it again.
     */
    private String mErrorMsg;
    private String mEventId;
    private Map<String, Object> mObjMap;

    /**
     * mEventId, mObjMap and mPosition hold the tapped row; the join and quit results are applied
     * to this position in mList.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_first_page);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // getInt gives 0 when the key is absent, so mIndex becomes "0"; mIndex stays null only
            // when there are no extras at all.
            mIndex = String.valueOf(bundle.getInt("tab_index"));
        }

        listView = (LoadingListView) findViewById(R.id.hot_elv);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from the login or user-info
        // screens.
        execute();
    }

    private void execute() {
        // Dropping any running list task first keeps one list request in flight, so an older
        // result cannot overwrite a newer one.
        cancel();
        Map<String, String> cookie = new HashMap<String, String>();
        // Values missing from preferences are sent as empty strings rather than left out.
        cookie.put("uchome_app_auth", PrefHelper.getString(this, "uchome_app_auth", ""));
        cookie.put("uchome_app_user", PrefHelper.getString(this, "uchome_app_user", ""));
        cookie.put("url", mIndex);

        // The number given to each task (TASK_RANKING list, TASK_RANKING_MORE more, TASK_ADD_EVENT
        // join, TASK_QUIT_EVENT quit) comes back as "what" in onPostExecute; each pair must stay
        // matched or the result goes to the wrong branch.
        mRankingListTask = new RankingListTask(this, DataAsyncTask.TASK_RANKING, this);
        mRankingListTask.execute(cookie);
    }

    private void cancel() {
        if (mRankingListTask != null) {
            mRankingListTask.cancel(true, true);
        }

        mRankingListTask = null;
    }

    /**
     * Replaces the whole list and adapter with the first page; a null result changes nothing here
     * because onPostExecute handles it.
     */
    private void initData(List<Map<String, Object>> rows) {
        if (null != rows) {
            this.mList = rows;
            mAdapter = new RankingListAdapter(this, mList);
            listView.getListView().setAdapter(mAdapter);
            listView.getListView().setOnItemClickListener(this);
            // Sets the paging cursor from this first page.
            getData(rows);
            listView.finishClickDefaultMoreLayout();
            listView.getLoadingMoreButton().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A page request starts only when onClickDefaultMoreLayout returns true.
                    if (listView.onClickDefaultMoreLayout()) {
                        startLoadingMoreTask();
                    }
                }
            });
        }
    }

    /**
     * Takes the field named by the tab from the last row: 1 uses "starlevel", 2 "membernum", 3
     * "viewnum". Any other index leaves mLine unchanged. For example, on tab 2 with a last row
     * whose membernum is "57", mLine becomes "57" and the next page request carries line=57. An
     * empty page shows a tip and keeps the old cursor.
     */
    private void getData(List<Map<String, Object>> rows) {
        int index = Integer.valueOf(mIndex);
        int length = rows.size();
        if (length < 1) {
            Tips("暂时没有排行数据");
        } else {
            switch (index) {
            case 1:
                mLine = (String) rows.get(length - 1).get("starlevel");
                break;
            case 2:
                mLine = (String) rows.get(length - 1).get("membernum");
                break;
            case 3:
                mLine = (String) rows.get(length - 1).get("viewnum");
                break;
            }
        }
    }

    private void startLoadingMoreTask() {
        mRankingMoreTask = new RankingMoreTask(this, DataAsyncTask.TASK_RANKING_MORE, this);

        Map<String, String> cookie = new HashMap<String, String>();
        cookie.put("uchome_app_auth", PrefHelper.getString(this, "uchome_app_auth", ""));
        cookie.put("uchome_app_user", PrefHelper.getString(this, "uchome_app_user", ""));
        cookie.put("url", mIndex);
        // The cursor set by getData tells the server where the next page begins.
        cookie.put("line", mLine);
        mRankingMoreTask.execute(cookie);

    }

    private void showAddInfoDialog(final int type) {
        // The dialog is built on RankingActivity.mContext, not on this activity.
        final Dialog dlg = new AlertDialog.Builder(RankingActivity.mContext).create();
        Window window = dlg.getWindow();
        dlg.show();
        // The content view is set after show() because AlertDialog installs its own layout when it
        // is first shown, which would replace a view set earlier.
        window.setContentView(R.layout.add_event_view_layout);
        // The type argument only picks the title here; the close handler below uses it to decide
        // whether to continue into joining.
        if (type == R.string.add_event_txt) {
            TextView title = (TextView) window.findViewById(R.id.base_title_bar_title);
            title.setText(R.string.add_event_title_xy);
        } else {
            TextView title = (TextView) window.findViewById(R.id.base_title_bar_title);
            title.setText(R.string.activity_detail);
        }
        View closeButton = window.findViewById(R.id.show_comments_back_original);
        closeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dlg.dismiss();
                // For a join, a user whose profile flag "isfulluserinfo" is false is asked to fill
                // in their info before any request is sent.
                if (type == R.string.add_event_txt) {
                    if (PrefHelper.getBoolean(RankingListActivity.this, "isfulluserinfo", false) == false) {
                        showDialog(DIALOG_ADD_EVENT);
                    } else {
                        addEvent();
                    }
                }
            }
        });
    }

    /**
     * Cancels any join still running, then sends the stored event id as "url".
     */
    private void addEvent() {
        if (null != mAddEventTask) {
            mAddEventTask.cancel(true, true);
        }
        mAddEventTask = null;
        mAddEventTask = new AddEventTask(this, DataAsyncTask.TASK_ADD_EVENT, this);
        Map<String, String> cookie = new HashMap<String, String>();
        cookie.put("uchome_app_auth", PrefHelper.getString(this, "uchome_app_auth", ""));
        cookie.put("uchome_app_user", PrefHelper.getString(this, "uchome_app_user", ""));
        cookie.put("url", mEventId);
        mAddEventTask.execute(cookie);
    }

    /**
     * Status "0" offers to join; "3" or "4" quits straight away; any other status does nothing.
     * The row fields are set before the null check, so they always reflect the latest tap.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Map<String, Object> map = (Map<String, Object>) adapterView.getItemAtPosition(position);
        mPosition = position;
        mEventId = ModelUtils.getStringValue(map, "eventid");
        mObjMap = map;
        if (null != map) {
            String status = ModelUtils.getStringValue(map, "status");
            Boolean islogin = PrefHelper.getBoolean(this, "islogin", false);
            if ("0".equals(status)) {
                mEventId = ModelUtils.getStringValue(map, "eventid");
                if (islogin) {
                    // The info dialog comes first, and the join request starts only from its close
                    // button.
                    showAddInfoDialog(R.string.add_event_txt);
                } else {
                    showDialog(DIALOG_ADD_EVENT_NO_LOGIN);
                }
            } else if ("3".equals(status) || "4".equals(status)) {
                if (islogin) {// 退出活动
                    executeQuit();
                } else {
                    showDialog(DIALOG_ADD_EVENT_NO_LOGIN);
                }
            }
        }
    }

    private void cancelQuit() {
        if (null != mActivitysQuitTask) {
            mActivitysQuitTask.cancel(true, true);
        }
        mActivitysQuitTask = null;
    }

    /**
     * Uses the same cancel-then-restart pattern as the list task, with the event id as "url".
     */
    private void executeQuit() {
        cancelQuit();
        mActivitysQuitTask = new ActivitysQuitTask(this, DataAsyncTask.TASK_QUIT_EVENT, this);
        Map<String, String> cookie = new HashMap<String, String>();
        cookie.put("uchome_app_auth", PrefHelper.getString(this, "uchome_app_auth", ""));
        cookie.put("uchome_app_user", PrefHelper.getString(this, "uchome_app_user", ""));
        cookie.put("url", mEventId);
        mActivitysQuitTask.execute(cookie);
    }

    @Override
    public boolean onCreateOptionsNeteaseMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        // The parent activity gets the first chance to handle the item; refresh runs only if it
        // did not consume it. The parent is RankingActivity, whose tab this list is.
        if (getParent().onMenuItemSelected(featureId, item)) {
            return true;
        }
        // MENU_REFRESH is Menu.FIRST. This reload shows no progress dialog, unlike refresh(), and
        // the method returns true whether or not the item matched.
        switch (item.getItemId()) {
        case MENU_REFRESH:
            execute();
            break;
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_REFRESH:
            ProgressDialog loading = new ProgressDialog(this);
            dialog = loading;
            loading.setMessage(getText(R.string.refresh_button));
            // Backing out of the progress dialog stops the pending list load.
            loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (mRankingListTask != null) {
                        mRankingListTask.cancel(true, true);
                        mRankingListTask = null;
                    }
                }
            });
            break;
        case DIALOG_ADD_EVENT:
            // Positive opens UserInfoDetailActivity; negative only closes.
            AlertDialog.Builder builder = new AlertDialog.Builder(RankingActivity.mContext);
            builder.setPositiveButton(R.string.add_event_ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(RankingListActivity.this, UserInfoDetailActivity.class);
                    RankingListActivity.this.startActivity(intent);
                }
            }).setNegativeButton(R.string.add_event_cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            }).setMessage(R.string.add_event_msg);
            dialog = builder.create();
            break;
        case DIALOG_ADD_EVENT_NO_LOGIN:
            AlertDialog.Builder builderNoLogin = new AlertDialog.Builder(RankingActivity.mContext);
            builderNoLogin.setMessage(R.string.login_please);
            builderNoLogin.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(RankingListActivity.this, LoginActivity.class);
                    RankingListActivity.this.startActivity(intent);
                }

            });
            dialog = builderNoLogin.create();
            break;
        case DIALOG_ADD_EVENT_ERROR:
            AlertDialog.Builder builderAddEventNo = new AlertDialog.Builder(RankingActivity.mContext);
            builderAddEventNo.setNegativeButton(R.string.add_event_ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // The message is fixed when the dialog is created, so a changed mErrorMsg appears only
            // after removeDialog.
            builderAddEventNo.setMessage(mErrorMsg);
            dialog = builderAddEventNo.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * 手动刷新
     */
    public void refresh() {
        // Shows the progress dialog before starting the load; the TASK_RANKING result removes it
        // whether the load succeeds or fails.
        if (null != mRankingListTask) {
            cancel();
        }
        showDialog(DIALOG_REFRESH);
        execute();
    }

    private void addEventProcess(Map<String, Object> map) {
        // Any code other than "0" shows the server's errorMsg and leaves the row unchanged.
        if (!"0".equals(ModelUtils.getStringValue(map, "code"))) {
            mErrorMsg = ModelUtils.getStringValue(map, "errorMsg");
            removeDialog(DIALOG_ADD_EVENT_ERROR);
            showDialog(DIALOG_ADD_EVENT_ERROR);
        } else {
            Map<String, Object> objMap = ModelUtils.getMapValue(map, "data");
            String nengLiang = ModelUtils.getStringValue(objMap, "nengliang");
            int energy = Integer.valueOf(nengLiang);
            // The sign of "nengliang" picks the wording. For example, "5" gives "参加成功，奖励5能量", "-3"
            // gives "参加成功，消耗3能量", and "0" falls to the 消耗 branch with 0.
            mErrorMsg = energy > 0 ? "参加成功，奖励" + energy : "参加成功，消耗" + Math.abs(energy);
            mErrorMsg += "能量";
            boolean verify;
            if (ModelUtils.getStringValue(mObjMap, "verify").equals("1")) {
                verify = true;
            } else {
                verify = false;
            }
            mList.remove(mPosition);
            // Verify "1" sets status "3", otherwise "4"; both make the next tap on this row offer
            // to quit.
            mObjMap.put("status", verify == true ? "3" : "4");
            // Removing and re-inserting the same map at mPosition keeps the row in place while
            // notifyDataSetChanged redraws it.
            mList.add(mPosition, mObjMap);
            mAdapter.notifyDataSetChanged();
            removeDialog(DIALOG_ADD_EVENT_ERROR);
            showDialog(DIALOG_ADD_EVENT_ERROR);
        }
    }

    private void quitEventProcess(Map<String, Object> map) {
        if (!"0".equals(ModelUtils.getStringValue(map, "code"))) {
            mErrorMsg = ModelUtils.getStringValue(map, "errorMsg");
            removeDialog(DIALOG_ADD_EVENT_ERROR);
            showDialog(DIALOG_ADD_EVENT_ERROR);
        } else {
            mErrorMsg = "退出成功";
            mList.remove(mPosition);
            // Status "0" makes the next tap on this row offer to join again.
            mObjMap.put("status", "0");
            mList.add(mPosition, mObjMap);
            mAdapter.notifyDataSetChanged();
            removeDialog(DIALOG_ADD_EVENT_ERROR);
            showDialog(DIALOG_ADD_EVENT_ERROR);
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPostExecute(int what, Object result) {
        // The base class handles the result first, then the switch acts on the task number.
        super.onPostExecute(what, result);
        switch (what) {
        case DataAsyncTask.TASK_RANKING:

            List<Map<String, Object>> rows = (List<Map<String, Object>>) result;
            removeDialog(DIALOG_REFRESH);
            // A null list means the load failed, so the failure view replaces the list.
            if (null == rows) {
                listView.showLoadingFailed();
            } else {
                listView.showListView();
                initData(rows);
            }
            break;
        case DataAsyncTask.TASK_RANKING_MORE:
            // A failed page load only resets the more button; the loaded rows stay as they are.
            if (null == result) {
                listView.finishClickDefaultMoreLayout();
            } else {
                List<Map<String, Object>> list = (List<Map<String, Object>>) result;
                if (list.size() > 0) {
                    mList.addAll(list);
                    // The cursor moves to the last row of the new page, not the first page.
                    getData(list);
                    mAdapter.notifyDataSetChanged();
                }
                // A page with fewer than 10 rows counts as the last one. For example, 7 rows hides
                // the more layout, while exactly 10 keeps the button.
                if (list.size() < 10) {
                    listView.hideLoadingMoreLayout();
                } else {
                    listView.finishClickDefaultMoreLayout();
                }
            }
            break;
        case DataAsyncTask.TASK_ADD_EVENT:
            // The join and quit results are response maps whose "code" decides success.
            Map<String, Object> objMaps = (Map<String, Object>) result;
            addEventProcess(objMaps);
            break;
        case DataAsyncTask.TASK_QUIT_EVENT:
            Map<String, Object> map = (Map<String, Object>) result;
            quitEventProcess(map);
            break;
        }
    }
}
