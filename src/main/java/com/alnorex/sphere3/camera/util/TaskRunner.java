/*
 * Runs Callables one at a time on a background thread and delivers each result or exception to its
 * Callback on the main thread. init must run before executeAsync, because the executor and Handler
 * exist only between init and shutdown. Each task captures a RequestState generation id when it is
 * created. shutdown uses this id to silently drop tasks that have not started and callbacks not
 * yet delivered.
 */
package com.alnorex.sphere3.camera.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {

    public static final String TAG = TaskRunner.class.getSimpleName();

    private ExecutorService mExecutor;

    private RequestState mRequestState = new RequestState();
    private Handler mNotifier;
    private boolean mIsInit = false;


    public boolean init() {
        // A repeated init returns false and keeps the existing executor.
        if(mIsInit) return false;

        mExecutor = Executors.newSingleThreadExecutor();
        mNotifier = new Handler(Looper.getMainLooper());
        mIsInit = true;

        return true;
    }

    public void shutdown() {
        if(!mIsInit) return;

        // Increments the id first, so queued tasks and pending posts see a stale id and skip their
        // callbacks.
        mRequestState.incInstanceIdToDiscardListeners();

        // Already queued tasks still run after shutdown, but each one returns at its id check.
        mExecutor.shutdown();
        mExecutor = null;
        mNotifier = null;

        mIsInit = false;
    }

    public <R> void executeAsync(Callable<R> callable, Callback<R> callback) {
        mExecutor.execute(new Task<R>(callable, callback));
    }

    private class Task<R> implements Runnable {
        private int mInstID;
        private Callback<R> mCallback;
        private Callable<R> mCallable;
        private final Handler mTaskNotifier;

        private Task(Callable<R> callable, Callback<R> callback) {
            mInstID = mRequestState.captureInstanceId();
            // The task keeps its own Handler reference because shutdown sets mNotifier to null
            // while the task may still be queued.
            mTaskNotifier = mNotifier;

            mCallable = callable;
            mCallback = callback;
        }

        @Override
        public void run() {
            // Skips the Callable entirely if shutdown happened after the task was queued.
            if(!mRequestState.checkInstanceId(mInstID)) return;

            R result = null;
            Exception exception = null;
            try {
                result = mCallable.call();
            } catch (Exception e) {
                // A failure reaches the callback as the exception argument, with a null result,
                // instead of being thrown on the worker thread.
                exception = e;
            }

            final R _r = result;
            final Exception _e = exception;
            mTaskNotifier.post(() -> {
                // Checked again on the main thread because shutdown may happen while the result
                // waits in the message queue.
                if(!mRequestState.checkInstanceId(mInstID)) return;
                mCallback.onComplete(_r, _e);
            });
        }

    }

    public interface Callback<R> {
        void onComplete(R result, Exception exception);
    }
}
