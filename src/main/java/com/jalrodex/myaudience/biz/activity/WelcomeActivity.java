/*
 * Shows a splash screen that, when the network is available, starts three background loads
 * (first-page data, category options, and a login with the stored account). It advances a progress
 * bar as each load reports back through onPostExecute. The bar starts at 10, launching the loads
 * adds 20, and each result code adds a fixed share. Once the running total reaches 100, the screen
 * opens AudienceMainActivity with the first-page Bundle and finishes. The tasks are canceled
 * before a new set is started and again in onDestroy, and without a network a non-cancelable
 * dialog whose only button closes the screen is shown instead.
 */
package com.jalrodex.myaudience.biz.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.app.AudienceApplication;
import com.jalrodex.myaudience.biz.model.UserAccount;
import com.jalrodex.myaudience.biz.task.CategoryOptionInfoTask;
import com.jalrodex.myaudience.biz.task.DataAsyncTask;
import com.jalrodex.myaudience.biz.task.FirstPageInfoTask;
import com.jalrodex.myaudience.biz.task.LoginTask;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.NetUtils;
import com.jalrodex.myaudience.util.activity.BaseActivity;

import java.util.Map;

/**
 * 
 * 欢迎页：加载首页数据和登录状态，进度条满后结束。
 * 
 */
public class WelcomeActivity extends BaseActivity {
    // dialog
    private static final int DIALOG_EXIT = 0;
    private static final int DIALOG_NET_UNAVAILABLE = 1;
    private static final int DIALOG_NET_NOT_WIFI = 2;
    private static final String TAG = "WelcomeActivity";

    /**
     * The bar's own progress value is the only record of how much loading is done; setProgressBar
     * reads it and adds to it.
     */
    private ProgressBar mProgressBar;
    private FirstPageInfoTask mFirstPageInfoTask;
    private CategoryOptionInfoTask mOptionInfoTask;
    private LoginTask mLoginTask;
    /**
     * First-page Bundle from TASK_FIRST_PAGE_INFO, handed on to the main screen; null until that
     * result arrives.
     */
    private Bundle mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	makeFullScreen(true);
        setContentView(R.layout.welcome);
        mProgressBar = (ProgressBar) findViewById(R.id.welcome_pb);
        //首先设置进度条初始百分比
        setProgressBar(10);
        Logger.d(TAG, "  check network");
        // Mobile and Wi-Fi connections both load immediately, so only an unavailable network stops
        // here, leaving the bar at 10 with nothing loaded.
        if (NetUtils.isAvailable(this)) {
            if (!NetUtils.isWIFI(this)) {
                //非wifi网络也直接加载
                startLoadingTask();
            } else {
                startLoadingTask();
                //wifi网络，直接加载
            }
        } else {
            //网络不可用退出
            showDialog(DIALOG_NET_UNAVAILABLE);
        }
    }

    /**
     * Builds the dialogs requested through showDialog by id; the Activity creates each id once and
     * reuses it on later showDialog calls. Only the no-network and not-Wi-Fi dialogs are
     * non-cancelable, so back cannot dismiss them and the user must pick a button.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog result = null;
        AlertDialog.Builder builder = null;
        switch (id) {
            case DIALOG_EXIT:
                builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    // The "no" button does nothing beyond the default dismissal, leaving the
                    // splash and its loads running.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setMessage(R.string.msg_exit);
                result = builder.create();
                break;
            case DIALOG_NET_UNAVAILABLE:
                builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setMessage(R.string.msg_net_unavailable).setCancelable(false);
                result = builder.create();
                break;
            case DIALOG_NET_NOT_WIFI:
                builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing to continue on a non-Wi-Fi network starts the same loads that
                        // onCreate starts directly.
                        startLoadingTask();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setMessage(R.string.msg_net_not_wifi).setCancelable(false);
                result = builder.create();
                break;

            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    /**
     * Consumes the back key by returning true, so back raises the exit confirmation instead of
     * leaving the splash; every other key gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showDialog(DIALOG_EXIT);
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }


    @Override
    protected void onDestroy() {
        // Cancels and drops all three tasks; this also runs after startMainActivity calls
        // finish().
        super.onDestroy();
        cancelLoadingTask();
    }

    /**
     * 启动加载。。。
     */
    private void startLoadingTask() {
        // Canceling first makes a repeated call replace the running set instead of adding a second
        // one.
        cancelLoadingTask();
        
        mFirstPageInfoTask = new FirstPageInfoTask(this, this);
        mFirstPageInfoTask.execute();
        
        // The TASK_CATEGORY_OPTION and TASK_LOGIN passed to tasks are the what codes that
        // onPostExecute switches on.
        mOptionInfoTask = new CategoryOptionInfoTask(this, DataAsyncTask.TASK_CATEGORY_OPTION, this);
        mOptionInfoTask.execute();

        //登录用户
        AudienceApplication app = ((AudienceApplication)getApplication());
        UserAccount userAccount = new UserAccount();
        userAccount.mAccount = app.getUserAccount();
        userAccount.mPassword = app.getUserPassword();

        mLoginTask = new LoginTask(this, DataAsyncTask.TASK_LOGIN, this);
        mLoginTask.execute(userAccount);
        // Adds 20 once the loads are launched, taking the bar from 10 to 30; the remaining 70 must
        // come from results.
        setProgressBar(20);

        Logger.d(TAG, " start loading data");
    }

    
    /**
     * 取消加载。。。
     */
    private void cancelLoadingTask() {

        // The null checks let this run before any load was started, and clearing the fields
        // afterwards keeps a second call from touching old tasks.
        if (mFirstPageInfoTask != null) {
            mFirstPageInfoTask.cancel();
        }
        mFirstPageInfoTask = null;

        if (mLoginTask != null) {
            mLoginTask.cancel(true, true);
        }
        mLoginTask = null;

        if (mOptionInfoTask != null) {
            mOptionInfoTask.cancel(true, true);
        }
        mOptionInfoTask = null;
    }

    /**
     * 数据加载完成，结束欢迎页
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, AudienceMainActivity.class);
        // mData is whatever TASK_FIRST_PAGE_INFO delivered, or null if that code had not arrived
        // when the bar filled.
        intent.putExtra(AudienceMainActivity.HOME_SPEC, mData);
        startActivity(intent);
        // Finishing removes the splash, so back from the main screen does not return to it.
        finish();
    }

    /**
     * Each what code adds its share of progress. Example: not logged in (+40) and
     * TASK_FIRST_PAGE_INFO (+20) take 30 to 90, and code TASK_CATEGORY_OPTION (+10) reaches 100
     * and finishes.
     */
    @Override
    public void onPostExecute(int what, Object data) {
        super.onPostExecute(what, data);
        switch (what) {
            case DataAsyncTask.TASK_LOGIN: {
                // The cast accepts only a Map or null, and islogin must be Boolean TRUE, so a
                // string "true" counts as not logged in.
                @SuppressWarnings("unchecked")
                Map<String, Object> logStatus = (Map<String, Object>) data;
                // A login with the app reporting a login adds nothing. Any other result,
                // including null, adds 40.
                if (logStatus != null && Boolean.TRUE.equals(logStatus.get("islogin"))) {
                    AudienceApplication app = ((AudienceApplication)getApplication());
                    // With the application logged in, this branch adds nothing, so after the
                    // first-page and category codes the bar sits at 30 + 20 + 10 = 60. It then
                    // needs 40 more, for example TASK_PLAY_RECORD and TASK_SUBSCRIBE at 20 each.
                    if(!app.isLogin()) {
                        Logger.d(TAG, " not login");
                        setProgressBar(40);
                    } else {
                        String userid = app.getUserAccount();
                        Logger.d(TAG, " is Login userid = "+userid);
                    }
                    
                } else {
                    Logger.d(TAG, " not login");
                    setProgressBar(40);
                }
                break;
            }
            case DataAsyncTask.TASK_FIRST_PAGE_INFO: {
            	// mData is stored before the progress is added, because this add can reach 100 and
            	// startMainActivity reads mData right away.
            	mData  = (Bundle)data;
                setProgressBar(20);
                break;
            }
            case DataAsyncTask.TASK_CATEGORY_OPTION: {
                setProgressBar(10);
                break;
            }
            case DataAsyncTask.TASK_PLAY_RECORD: {
                Logger.d(TAG, " load playrecord over ");
                setProgressBar(20);
                break;
            }
            case DataAsyncTask.TASK_SUBSCRIBE: {
                Logger.d(TAG, " load subscribe over ");
                setProgressBar(20);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 根据加载数据，改变progressbar
     */
    private void setProgressBar(int add) {
        // Adds to the bar's current value, which ProgressBar clamps to its maximum. The check uses
        // >= so an overshoot still finishes: at 90, adding 20 ends the splash just as adding 10
        // does.
        mProgressBar.setProgress(mProgressBar.getProgress() + add);
        if (mProgressBar.getProgress() >= 100) {
            //加载完成
            Logger.d(TAG, "  loading over!!!");
            startMainActivity();
        }

    }

}
