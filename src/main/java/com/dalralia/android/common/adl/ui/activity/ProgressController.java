/*
 * Holds the message, progress and max of a modal progress dialog for one activity and rebuilds the
 * dialog from them, which lets a restarted activity restore the dialog from a saved Bundle. A
 * progress of -1 selects an indeterminate spinner, and any other value selects a horizontal bar.
 * The public methods are synchronized on the controller, so updateProgress and show or hide see
 * one consistent state.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

final class ProgressController {
    private volatile ProgressDialog dialog;
    private volatile String message;

    private volatile int progress;
    private volatile int progressMax;
    private Activity progressActivity;

    public ProgressController(Activity activity, Bundle bundle) {
        this.progressActivity = activity;
        dialog = null;
        progress = -1;
        progressMax = 0;
        // Restores the values written by saveState; a missing message reads as null, which makes
        // showDialog do nothing until show is called.
        if (bundle != null) {
            message = bundle.getString("progressMessage");
            progress = bundle.getInt("progress");
            progressMax = bundle.getInt("progressMax");
        }
    }

    public final synchronized void saveState(Bundle bundle) {
        if (message != null)
            bundle.putString("progressMessage", message);
        bundle.putInt("progress", progress);
        bundle.putInt("progressMax", progressMax);
    }

    public final synchronized void show(String msg, int progress, int max) {
        message = msg;
        this.progress = progress;
        this.progressMax = max;
        showDialog();
    }

    /**
     * Resets the message to null and the progress to -1, so a later showDialog, for example after
     * a restart, shows nothing.
     */
    public final synchronized void hide() {
        dismissDialog();

        message = null;
        progress = -1;
        progressMax = 0;
    }

    public final synchronized void showDialog() {
        // A dialog is built only when none is showing and a message is set, so repeated calls do
        // not stack dialogs.
        if (dialog == null && message != null) {
            if (progress == -1)
                dialog = createSpinner();
            else
                dialog = createProgressBar();
            dialog.show();
        }
    }

    public final synchronized void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public final synchronized void updateProgress(int newProgress, int newMax) {
        int oldProgress = progress;
        progress = newProgress;
        progressMax = newMax;
        if (dialog != null)
            if (oldProgress == -1 && newProgress != -1) {
                dialog.dismiss();
                dialog = createProgressBar();
                dialog.show();
            }
            else if (oldProgress != -1 && newProgress == -1) {
                dialog.dismiss();
                dialog = createSpinner();
                dialog.show();
            }
            else if (this.progress != -1) {
                dialog.setProgress(this.progress);
                dialog.setMax(progressMax);
            }    
    }

    private ProgressDialog createSpinner() {
        ProgressDialog dialog = new ProgressDialog(progressActivity);
        dialog.setMessage(message != null ? message : "");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    private ProgressDialog createProgressBar() {
        ProgressDialog dialog = new ProgressDialog(progressActivity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(message != null ? message : "");
        dialog.setProgress(progress);
        dialog.setMax(progressMax);
        dialog.setCancelable(false);
        return dialog;
    }
}
