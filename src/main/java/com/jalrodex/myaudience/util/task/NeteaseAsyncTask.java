/*
 * Runs a task's work off the main thread and hands its outcome back there. execute moves PENDING
 * to RUNNING under a lock, calls onPreExecute, then submits a worker to a shared cached pool. The
 * worker registers its thread for cancel, runs doInBackground unless cancelled, and passes the
 * result or error to postResult. postResult posts finish to the main Handler at most once. finish
 * chooses onCancelled, a rethrown error or onPostExecute by the cancel flag as it stands at
 * delivery time.
 */
package com.jalrodex.myaudience.util.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An AsyncTask-shaped task. onPreExecute runs on the thread that calls execute, doInBackground on
 * a pooled background thread, and onPostExecute and onCancelled on the main thread. A cancelled
 * task gets onCancelled instead of onPostExecute. Each instance runs once. onProgressUpdate is
 * only a hook that subclasses override: nothing here calls it.
 */
public abstract class NeteaseAsyncTask<Params, Progress, Result> {

    /**
     * PENDING until execute, RUNNING while in flight, FINISHED once onPostExecute or onCancelled
     * has been delivered.
     */
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private static final AtomicInteger sThreadCount = new AtomicInteger();

    /**
     * Shared pool; threads are created as needed, so image loads do not hold up page data.
     */
    private static final ExecutorService sExecutor = Executors
            .newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    // Daemon threads do not keep the process alive; the counter only numbers
                    // thread names.
                    Thread t = new Thread(r, "NeteaseAsyncTask #" + sThreadCount.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });

    /**
     * Created with the main Looper, so an instance may be constructed on any thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final AtomicBoolean mCancelled = new AtomicBoolean();

    /**
     * Ensures finish is posted at most once per task, whichever path reaches postResult.
     */
    private final AtomicBoolean mResultPosted = new AtomicBoolean();

    private volatile Status mStatus = Status.PENDING;

    /**
     * The worker thread while doInBackground runs, for interrupting on cancel.
     */
    private Thread mWorker;

    /**
     * Guards mWorker, so an interrupt from cancel only lands while this task's work runs.
     */
    private final Object mWorkerLock = new Object();

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled() {
    }

    public final Status getStatus() {
        return mStatus;
    }

    private boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * Starts the task. Params may be null. Throws IllegalStateException when the task has already
     * been executed.
     */
    public final NeteaseAsyncTask<Params, Progress, Result> execute(final Params... params) {
        synchronized (this) {
            // The check and the set happen together, so two racing execute calls cannot both start
            // the task.
            if (mStatus != Status.PENDING) {
                throw new IllegalStateException("Cannot execute task: the task is "
                        + (mStatus == Status.RUNNING ? "already running." : "already finished."));
            }
            mStatus = Status.RUNNING;
        }
        onPreExecute();
        // Catches a cancel made before execute or inside onPreExecute.
        if (isCancelled()) {
            // Cancelled before it started: no work, only onCancelled.
            postResult(null, null);
            return this;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                Throwable error = null;
                synchronized (mWorkerLock) {
                    mWorker = Thread.currentThread();
                }
                try {
                    // Rechecks the flag, since cancel may land between submission and the worker
                    // starting.
                    if (!isCancelled()) {
                        result = doInBackground(params);
                    }
                } catch (Throwable t) {
                    // Any Throwable, Errors included, is carried to the main thread.
                    error = t;
                } finally {
                    // Clearing mWorker and the interrupt flag in one locked block means a later
                    // cancel finds no worker and cannot interrupt the pooled thread's next job.
                    synchronized (mWorkerLock) {
                        mWorker = null;
                        // Leave no interrupt from a cancel behind on the pooled thread.
                        Thread.interrupted();
                    }
                    postResult(result, error);
                }
            }
        });
        return this;
    }

    /**
     * Marks the task cancelled: onPostExecute will not be called, onCancelled will (once the task
     * has been executed). Interrupts the worker when asked. Harmless in any state.
     *
     * @return false when the task had already finished or been cancelled
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Cancelling a PENDING task returns true and makes the later execute deliver only
        // onCancelled.
        if (mStatus == Status.FINISHED || !mCancelled.compareAndSet(false, true)) {
            return false;
        }
        if (mayInterruptIfRunning) {
            synchronized (mWorkerLock) {
                if (mWorker != null) {
                    mWorker.interrupt();
                }
            }
        }
        return true;
    }

    private void postResult(final Result result, final Throwable error) {
        if (!mResultPosted.compareAndSet(false, true)) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(result, error);
            }
        });
    }

    private void finish(Result result, Throwable error) {
        // Checked on the main thread at delivery, so a cancel after doInBackground returned still
        // drops the result, and any error is dropped with it.
        if (isCancelled()) {
            onCancelled();
            mStatus = Status.FINISHED;
        } else if (error != null) {
            // Status is set before throwing, so the task still reads FINISHED after the crash.
            mStatus = Status.FINISHED;
            // As with AsyncTask, a crash in doInBackground is not swallowed.
            throw new RuntimeException("An error occurred while executing doInBackground()", error);
        } else {
            onPostExecute(result);
            mStatus = Status.FINISHED;
        }
    }
}
