package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;

/**
 * A task executed in a background thread, such as loading an HTTP resource or executing file
 * I/O operations.
 */
public abstract class BackgroundTask {

    /** Used for logging */
    static final String TAG = BackgroundTask.class.getName();

    /** Task progress. Value of -1 means 'indeterminate'. */
    private int progress = -1;

    /** Maximum task progress */
    private int max;

    /** true when the task has finished */
    boolean finished;

    /** The exception with which the task failed */
    Exception error;

    protected BackgroundTask() {}

    /** Returns the current progress for this task */
    public final int getProgress() {
        // A finished determinate task reports max, so its bar ends full even if the last
        // setProgress was lower.
        if (progress != -1)
            return finished ? max : progress;
        else
            return -1; // indeterminate
    }

    /** Sets the current progress for this task */
    public final void setProgress(int progress) {
        // There is no range check. Setting -1 turns getProgress back to indeterminate.
        this.progress = progress;
    }

    /** Returns the maximum tasks progress */
    public final int getMax() {
        return max;
    }

    /** Sets the maximum task progress */
    public final void setMax(int max) {
        this.max = max;
    }

    /** Returns true if the task has finished */
    public final boolean isFinished() {
        return finished;
    }

    /** Returns the error with which the task finished, or null if there was no error */
    public final Exception getError() {
        return error;
    }

    /**
     * Executes the task in a background thread.
     */
    public final void execute() {
        // Returns at once. run executes on an AsyncTask worker thread, and each call starts a new
        // runner.
        new AsyncRunner().execute(this);
    }

    /**
     * Implements the task logic. Runs in the background thread.
     */
    public abstract void run() throws Exception;

    /**
     * Delivers the result of the finished task, or its error, to the activity.
     */
    public abstract void deliverResult(Activity activity);
}
