/*
 * Abstract startup screen that runs an InitThread in the background and polls it on the main
 * thread by posting an InitPollTask through a Handler. The thread is handed over across
 * configuration changes, so a rotation reuses the running task instead of starting another.
 * Polling stops in onPause and resumes in onResume while a task is still held. handleInitResult
 * either launches the thread's UI operation or shows dialog 1 with a user message for the error.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.errors.ErrorMessages;

/**
 * It keeps polling for the initialization status and display prompt messages
 * if needed.
 *
 */
public abstract class InitActivity extends Activity {
  final Handler handler = new Handler();
  Runnable pendingRunnable;
  InitThread initTask;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AdlApp.getInstance().reportAccountInfo();
    // Window features must be requested before content is set, which is why this precedes
    // setupViews.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setupViews();
    Intent intent = getIntent();
    // Without extras, the operation defaults to 2001 and no flush is requested.
    int op = intent.getIntExtra("op", 2001);
    boolean flush = intent.getBooleanExtra("flush", false);

    // Non-null after a rotation, when onRetainNonConfigurationInstance handed over the running
    // task.
    initTask = (InitThread) getLastNonConfigurationInstance();
    if (initTask == null) {
      initTask = new InitThread(op, flush);
      initTask.start();
    }

    scheduleUpdate();
  }

  @Override
  protected void onResume() {
    super.onResume();
    AdlApp.getInstance().getAdlHelper().startUpdates();
    // initTask is null once a result was launched, so polling is not restarted then.
    if (initTask != null) {
      scheduleUpdate();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    AdlApp.getInstance().getAdlHelper().stopUpdates();
    if (pendingRunnable != null) {
      handler.removeCallbacks(pendingRunnable);
    }
  }

  // For rotation of the phone (by a user) to keep the task running
  @Override
  public Object onRetainNonConfigurationInstance() {
      return initTask;
  }

  protected abstract void setupViews();

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case 1:
        // initTask is non-null here because handleInitResult shows this dialog only on its error
        // branch, which keeps the task.
        String msg = ErrorMessages.getUserMessage(initTask.getError());
        dialog = new AlertDialog.Builder(this)
        .setMessage(msg)
        .setPositiveButton(android.R.string.ok, new InitExitOkListener(this))
        .setOnCancelListener(new InitExitCancelListener(this))
        .create();
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }

    return dialog;
  }

  // completes the initialization or shows the error dialog
  void handleInitResult() {
    if (initTask.getError() == null) {
      initTask.launchUiOperation(this, initTask.getOperation());
      // Clearing the task stops onResume from polling again and hands nothing over on rotation.
      initTask = null;
    } else {
      AdlApp.getInstance().reportAccountInfo();
      showDialog(1);
    }
  }

  private void scheduleUpdate() {
    if (pendingRunnable == null) {
      pendingRunnable = new InitPollTask(this);
    }
    // Removing first keeps at most one pending copy of the poll task in the queue.
    handler.removeCallbacks(pendingRunnable);
    handler.post(pendingRunnable);
  }
}
