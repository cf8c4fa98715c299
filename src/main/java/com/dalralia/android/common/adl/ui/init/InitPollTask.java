/*
 * Checks the init task on each run and hands its result to the activity once it has finished,
 * otherwise reposts the pending runnable 100 ms later; a null task stops polling.
 */
package com.dalralia.android.common.adl.ui.init;

/**
 * Polls the init thread until it has finished.
 */
final class InitPollTask implements Runnable {
  final InitActivity activity;

  InitPollTask(InitActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    if (activity.initTask != null) {
      if (activity.initTask.isFinished()) {
        activity.handleInitResult();
      } else {
        activity.handler.postDelayed(activity.pendingRunnable, 100L);
      }
    }
  }
}
