/*
 * Gathers first-page data into one Bundle. execute starts a headline request with this object as
 * its callback, and each inner result is stored under its own key before the Bundle is passed to
 * the outer callback. cancel runs before every reload, and execute calls it itself, because it
 * stops the inner task and also puts in a fresh Bundle so that old entries disappear.
 */
package com.jalrodex.myaudience.biz.task;

import android.content.Context;
import android.os.Bundle;

import com.jalrodex.myaudience.biz.model.HotVideoInfo;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.Pair;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask.DataAsyncCallback;

import java.io.Serializable;
import java.util.ArrayList;

public class FirstPageInfoTask implements DataAsyncCallback {
    private static final String TAG = "FirstPageInfoTask";
    private Context mContext;
    private DataAsyncCallback mCallback;
    private HeadlineInfoTask mHeadlineInfoTask;
    /**
     * Shared by cancel and onPostExecute. The outer callback gets this same instance on every
     * update, so it sees the entries build up.
     */
    private Bundle mBundle;

    public FirstPageInfoTask(Context context, DataAsyncCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void execute() {
        cancel();
        mHeadlineInfoTask = new HeadlineInfoTask(mContext, DataAsyncTask.TASK_HEADLINE_INFO, this);
        mHeadlineInfoTask.execute();
    }

    public void cancel() {
        mBundle = new Bundle();

        if (mHeadlineInfoTask != null) {
            mHeadlineInfoTask.cancel(true, true);
        }
        mHeadlineInfoTask = null;
    }

    @Override
    public void onPreExecute(int taskId) {

    }

    @Override
    public void onPostExecute(int taskId, Object result) {
        switch (taskId) {
            case DataAsyncTask.TASK_HEADLINE_INFO:
                Logger.d(TAG, " load headline over");
                mBundle.putSerializable(HeadlineInfoTask.HEADLINES, (Serializable) result);
                break;
            // Expects a Pair whose first element is the key, for example HotInfoTask.HOT_FILM, so
            // that film and TV lists go into separate entries.
            case DataAsyncTask.TASK_HOT_INFO:
                @SuppressWarnings("unchecked")
                Pair<String, ArrayList<HotVideoInfo>> pair = (Pair<String, ArrayList<HotVideoInfo>>) result;
                Logger.d(TAG, " load hot over " + pair.first);
                mBundle.putParcelableArrayList(pair.first, pair.second);
                break;
            default:
                break;
        }
        if (mCallback != null) mCallback.onPostExecute(DataAsyncTask.TASK_FIRST_PAGE_INFO, mBundle);
    }

    @Override
    public void onProgressUpdate(int taskId, Object progress) {
    }

    @Override
    public void onCancelled(int taskId) {

    }
}
