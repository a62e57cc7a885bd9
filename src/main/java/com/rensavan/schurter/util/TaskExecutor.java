package com.rensavan.schurter.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rensavan.schurter.widget.LoadingDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs BackgroundTask.compute on a worker thread and hands its result to onResult on the main
 * thread. Tasks run one after another, in the order they were given.
 */
public class TaskExecutor {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface BackgroundTask {
        /**
         * Runs on the worker thread.
         */
        Object compute();

        /**
         * Runs on the main thread with what compute returned.
         */
        void onResult(Object result);
    }

    public void executeInBackground(Context context, final BackgroundTask task) {
        execute(task, null);
    }

    /**
     * Same as executeInBackground, with a loading dialog showing msg until onResult runs.
     */
    public void executeWithLoading(Activity activity, String msg, final BackgroundTask task) {
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage(msg);
        loadingDialog.show();
        execute(task, loadingDialog);
    }

    private void execute(final BackgroundTask task, final LoadingDialog loadingDialog) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = task.compute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Object finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        task.onResult(finalResult);
                    }
                });
            }
        });
    }
}
