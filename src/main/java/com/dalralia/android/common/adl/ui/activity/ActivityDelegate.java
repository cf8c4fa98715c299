/*
 * Shared lifecycle logic for ADL activities: the activity builds it in onCreate and forwards
 * resume, pause, start and stop, state saving and dialog callbacks to it. It keeps the selected
 * applet name and the last error message across restarts through the saved-state bundle. It keeps
 * a TaskHolder across configuration changes through the non-configuration instance. startTask
 * records a background task in that holder, shows progress and posts a handler runnable; pause
 * removes the runnable and resume posts it again while a task is held. Errors become dialog 6301,
 * whose message prepareDialog fills from the stored text.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.errors.ErrorMessages;
import com.dalralia.android.common.ui.image.ImageLoader;

/**
 * This helper is designed to be called from an ADL activity in order to apply common / high-level logic.
 *
 */
public class ActivityDelegate {
    static final String TAG = ActivityDelegate.class.toString();
    Activity activity;
    private ImageLoader imageLoader;
    ProgressController progress;

    TaskHolder retained;
    private String appletName;

    /**
     * Message for dialog 6301, set by showMessage and kept in the saved-state bundle so it
     * survives a restart.
     */
    private String errorMessage;

    public ActivityDelegate(Activity activity, int layoutResId, Bundle savedInstanceState) {
        this.activity = activity;

        // before doing anything, report account info
        AdlApp.getInstance().reportAccountInfo();

        this.activity.setContentView(layoutResId);
        this.imageLoader = new ImageLoader(this.activity);

        this.progress = new ProgressController(activity, savedInstanceState);

        // A saved bundle wins over the currently selected applet; these keys must match the ones
        // written in saveState.
        if(savedInstanceState != null)	{
            this.appletName = savedInstanceState.getString("currentAppletName");
            this.errorMessage = savedInstanceState.getString("errorMessage");
        }
        else {
            if(AdlApp.getInstance().getAppDataUnchecked().getCurrentApplet()!=null)
                this.appletName = AdlApp.getInstance().getAppDataUnchecked().getCurrentApplet().getName();
        }

        // This is null on a first launch; after a configuration change it is the holder that
        // getRetained handed out, so a running task and its result carry over.
        this.retained = (TaskHolder)this.activity.getLastNonConfigurationInstance();
        if(this.retained == null) {
            this.retained = new TaskHolder();
        }
    }

    // for the page to call over when needed
    public final void resume() {
        imageLoader.startWorkers();
        AdlApp.getInstance().getAdlHelper().startUpdates();

        // re-select the remembered applet when an applet selection is required
        if(AdlApp.getInstance().getAppDataUnchecked().isAppletSelectionRequired() && appletName!=null) {
            AdlApp.getInstance().selectApplet(appletName);
        }
        // Reset runs after the applet has been re-selected, so it applies to the restored
        // selection.
        AdlApp.getInstance().reset();

        // A held task means work is still in progress from before the pause or rotation, so the
        // progress dialog and the pending runnable are brought back.
        if(this.retained.task != null) {
            progress.showDialog();
			postPending();
        }
    }

    // for the page to call over when needed
    public final void pause() {
        imageLoader.stopWorkers();
        // pendingRunnable stays null until postPending runs for the first time.
        if(pendingRunnable!=null) {
            handler.removeCallbacks(pendingRunnable);
        }
        progress.dismissDialog();
        AdlApp.getInstance().getAdlHelper().stopUpdates();
    }

    public final void onStart() {
        imageLoader.start();
    }

    public final void onStop() {
        imageLoader.reset();
    }

    public final void clearImages() {
        imageLoader.clearAll();
    }

    public final void resetApp() {
        AdlApp.getInstance().reset();
    }

    public final ImageLoader getImageLoader() {
        return imageLoader;
    }

    // for the page to call over when needed
    public final void saveState(Bundle outState) {
        progress.saveState(outState);
        outState.putString("errorMessage", this.errorMessage);
        // A null name is not written, so a restore then yields null and resume skips re-selection.
        if(appletName!=null)
            outState.putCharSequence("currentAppletName", appletName);
    }

    // for the page to call over when needed
    public final Object getRetained() {
        // Returns the same TaskHolder that the constructor reads back from
        // getLastNonConfigurationInstance.
        return retained;
    }

    // for the new task to call back
    public final void setTaskResult(Object result) {
        retained.result = result;
    }

    public final void startTask(BackgroundTask task, String message) {
        // If a task of the same class is already held, the call does nothing and the new task is
        // never executed; a task of a different class throws.
        if(retained.task != null) {
            if(retained.task.getClass() != task.getClass()) {
                throw new IllegalStateException("There is already a task ("+retained.task.getClass().getName()+") running.");
            }
        } else {
            retained.task = task;
            // Progress is shown before execute so the dialog already exists when the task starts
            // reporting.
            progress.show(message, task.getProgress(), task.getMax());
            task.execute();
	        postPending();
        }
    }

    public final boolean isTaskRunning() {
        return retained.task != null;
    }

    public final Object getTaskResult() {
        return retained.result;
    }

    public final Dialog createDialog(int id) {
        final AlertDialog dialog;

        // 6301 is the only id handled here; any other id returns null.
        switch(id) {
            case 6301:

                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setTitle("Error");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                // The message is set to a placeholder at build time because an AlertDialog built
                // without a message has no message view for prepareDialog's setMessage to fill.
                builder.setMessage("");
                builder.setCancelable(true);

                builder.setPositiveButton("Ok", new DismissDialogListener(this));
                dialog = builder.create();
                break;

            default:
                dialog = null;
        }

        return dialog;
    }

    public final void prepareDialog(int id, Dialog dialog) {
        switch(id) {
            case 6301:
                ((AlertDialog)dialog).setMessage(errorMessage);
                break;

            default:
        }
    }

    public final void showError(Throwable t) {

        String message;
        message = ErrorMessages.getUserMessage(t);
        showMessage(message);
    }

    public final void showMessage(String message) {
        // The message is stored before the runnable is posted, so prepareDialog reads it and
        // saveState keeps it.
        this.errorMessage = message;
        this.activity.runOnUiThread(new ShowErrorDialogRunnable(this));
    }

    public final void selectApplet(Applet applet) {
        // remember the selection so that it can be restored on resume
        this.appletName = applet.getName();
        AdlApp.getInstance().selectApplet(applet.getName());
    }

    public final void onNewIntent(Intent intent) {
        activity.setIntent(intent);
        this.imageLoader.start();
    }

    public static void doNothing() {
    }

    /**
     * Bound to the thread that creates the delegate, so posted runnables run on that thread.
     */
    final Handler handler = new Handler();
    Runnable pendingRunnable;
    private void postPending() {
        // One instance is reused so that pause's removeCallbacks removes exactly the runnable that
        // was posted.
        if(pendingRunnable==null) {
            pendingRunnable = new ErrorDialogRunnable(this);
        }
        handler.post(pendingRunnable);
    }
}
