/*
 * Runs one BackgroundTask's run method on the AsyncTask worker thread, logs the start and the
 * outcome, and stores any thrown exception in the task's error field.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.os.AsyncTask;
import android.util.Log;

final class AsyncRunner extends AsyncTask<BackgroundTask, Integer, Void> {
    /** Runs in background thread */
    @Override
    protected final Void doInBackground(BackgroundTask... params) {
        BackgroundTask task = params[0];
        Log.i(BackgroundTask.TAG, "Task started: " + task.getClass().getName());
        try {
            task.run();
            Log.i(BackgroundTask.TAG, "Task finished: " + task.getClass().getName());
        } catch (Exception e) {
            Log.w(BackgroundTask.TAG, "Task failed: " + task.getClass().getName(), e);
            task.error = e;
        } finally {
            // Set in finally, so isFinished becomes true after both success and failure.
            task.finished = true;
        }
        return null;
    }
}
