package com.jalrodex.myaudience.util.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

/**
 * 重写Service的基类，比如后台的结果回调
 */
public class BaseService extends Service implements BaseDataAsyncTask.DataAsyncCallback {

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it can only be started.
        return null;
    }

    /**
     * 在后台运行时执行此方法等于Activity的onPreExecute
     *
     * @param what 标识ID
     */
    @Override
    public void onPreExecute(int what) {
    }

    /**
     * 在后台运行时执行此方法等于Activity的onPostExecute
     *
     * @param what   标识ID
     * @param result 后台运行的执行结果
     */
    @Override
    public void onPostExecute(int what, Object result) {
    }

    /**
     * 在后台运行时执行此方法等于Activity的onProgressUpdate
     *
     * @param what  标识ID
     * @param param 后台运行过程中需要使用到参数
     */
    @Override
    public void onProgressUpdate(int what, Object param) {
    }

    /**
     * 在后台运行时执行此方法等于Activity的onCancelled
     */
    @Override
    public void onCancelled(int what) {
    }

}
