/*
 * Exposes the Application instance through a static field set in onCreate, and posts work to the
 * main thread through one lazily made Handler.
 */
package com.jalrodex.myaudience.util.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Base Application: keeps the running instance reachable and runs work on the UI thread.
 */
public class BaseApplication extends Application {

    /**
     * volatile, so background threads see the instance written on the main thread.
     */
    private static volatile BaseApplication sInstance;

    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /**
     * The application once its onCreate has run; null before that.
     */
    public static BaseApplication getInstance() {
        return sInstance;
    }

    /**
     * Posts the Runnable to the main (UI) thread's queue.
     */
    public void postExe(Runnable r) {
        if (r == null) {
            return;
        }
        synchronized (this) {
            if (mHandler == null) {
                // Bound to the main Looper, so a Runnable posted from any thread runs on the UI
                // thread. It is queued even when the caller is already on the UI thread.
                mHandler = new Handler(Looper.getMainLooper());
            }
        }
        mHandler.post(r);
    }
}
