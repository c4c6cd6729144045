/*
 * Async task base that turns the four task hooks (pre-execute, progress, post-execute, cancel)
 * into calls on a DataAsyncCallback, each tagged with the int id given at construction. The
 * callback is held only by weak reference, so once it is garbage collected or cleared the calls
 * are dropped silently. It also lazily creates one AndroidHttpClient per task through HttpUtils,
 * kept until closeHttpClient, and cancel can clear the callback and the context before stopping
 * the task.
 */
package com.jalrodex.myaudience.util.task;

import android.content.Context;

import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.http.AndroidHttpClient;

import java.lang.ref.WeakReference;

/**
 * 此类的功能重新提供了数据运行时所需要使用到的方法，便于在实际中方便使用。
 */
public abstract class BaseDataAsyncTask<Params, Progress, Result>
        extends NeteaseAsyncTask<Params, Progress, Result> {

    /**
     * 后台运行时提供的回掉接口，方便获取各种状态
     */
    public interface DataAsyncCallback {
        /**
         * 在后台运行的时候执行的方法，比如在运行时加载正在运行的进度条
         *
         * @param what 标识ID
         */
        void onPreExecute(int what);

        /**
         * 在后台运行的时候获取结果的方法
         *
         * @param what   标识ID
         * @param result 运行后返回的结果
         */
        void onPostExecute(int what, Object result);

        /**
         * 在后台运行的时候，获取状态的方法
         *
         * @param what  标识ID
         * @param param 运行后返回的结果
         */
        void onProgressUpdate(int what, Object param);

        /**
         * 后台运行取消时执行的方法
         *
         * @param what 标识ID
         */
        void onCancelled(int what);
    }

    /**
     * 回调的方法ID，取消状态
     */
    protected static final int CMD_CALLBACK_CANCEL = 0;

    /**
     * 回调的方法ID，正在运行状态
     */
    protected static final int CMD_CALLBACK_UPDATE = 1;

    /**
     * 回调的方法ID，准备运行状态
     */
    protected static final int CMD_CALLBACK_PRE_EXECUTE = 2;

    /**
     * 回调的方法ID，运行结束状态
     */
    protected static final int CMD_CALLBACK_POST_EXECUTE = 3;

    /**
     * 后台运行时，各种状态将要回调的接口类
     */
    private WeakReference<DataAsyncCallback> mCallback;

    /**
     * 对应的ID，是否为统一个
     */
    private int mWhatTask;

    /**
     * 后台运行时，连接网络的类
     */
    private AndroidHttpClient mHttpClient;

    /**
     * 后台运行时，需要使用到的Context类的引用
     */
    protected Context mContext;


    /**
     * 重写的父类的构造函数
     *
     * @param context   上下文
     * @param what      标识ID
     * @param callback  回调
     */
    protected BaseDataAsyncTask(Context context, int what,
                                DataAsyncCallback callback) {
        // The id is passed back unchanged to every callback method, letting one receiver tell
        // several tasks apart.
        this.mContext = context;
        this.mWhatTask = what;
        // A null callback is still wrapped here; its get() then returns null and callback() does
        // nothing.
        this.mCallback = new WeakReference<DataAsyncCallback>(callback);
    }

    /**
     * 设置回调对象
     *
     * @param callback 回调对象
     */
    public void setCallback(DataAsyncCallback callback) {
        // Null clears the reference itself rather than wrapping null; callback() checks for both
        // cases.
        if (callback == null) {
            this.mCallback = null;
            return;
        }
        this.mCallback = new WeakReference<DataAsyncCallback>(callback);
    }

    /**
     * 获取网络连接类
     *
     * @return  返回获得的网络类
     */
    public AndroidHttpClient getHttpClient() {
        // The first call builds the client from mContext, and later calls return the same one
        // until closeHttpClient sets it back to null.
        if (mHttpClient == null) {
            mHttpClient = HttpUtils.getAndroidHttpClient(mContext);
        }
        return mHttpClient;
    }

    /**
     * 关闭网络连接
     */
    public void closeHttpClient() {
        if (mHttpClient != null) {
            mHttpClient.close();
            mHttpClient = null;
        }
    }

    /**
     * 进行取消操作
     *
     * @param mayInterruptIfRunning 是否停止正在执行的操作
     * @param isCleanCallback       是否需要清除回调引
     */
    public void cancel(boolean mayInterruptIfRunning, boolean isCleanCallback) {
        if (isCleanCallback) {
            // With the callback cleared first, any onCancelled that follows the cancel finds no
            // receiver.
            mCallback = null;
        }
        // The context is dropped even when the task has already finished.
        mContext = null;
        // A finished task is not cancelled again; only tasks not yet finished reach the parent
        // cancel.
        if (getStatus() != Status.FINISHED) {
            super.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * 回调的基类方法
     *
     * @param cmd   回调类型识别ID
     * @param param 回调返回的参数值
     */
    protected void callback(int cmd, Object param) {
        // Covers both a cleared field, after setCallback(null) or cancel, and a referent that has
        // been collected.
        DataAsyncCallback callback = mCallback == null ? null : mCallback.get();
        if (callback == null) {
            return;
        }
        switch (cmd) {
            case CMD_CALLBACK_CANCEL:
                callback.onCancelled(mWhatTask);
                break;
            case CMD_CALLBACK_UPDATE:
                callback.onProgressUpdate(mWhatTask, param);
                break;
            case CMD_CALLBACK_PRE_EXECUTE:
                callback.onPreExecute(mWhatTask);
                break;
            case CMD_CALLBACK_POST_EXECUTE:
                callback.onPostExecute(mWhatTask, param);
                break;
            // Unknown command ids are ignored.
            default:
                break;
        }
    }

    @Override
    protected void onCancelled() {
        callback(CMD_CALLBACK_CANCEL, null);
    }

    @Override
    protected void onPreExecute() {
        callback(CMD_CALLBACK_PRE_EXECUTE, null);
    }

    @Override
    protected void onPostExecute(Result result) {
        callback(CMD_CALLBACK_POST_EXECUTE, result);
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        // The whole varargs array is passed as param, so publishing two values gives the receiver
        // one Object that is a Progress array of length two.
        callback(CMD_CALLBACK_UPDATE, values);
    }

}
