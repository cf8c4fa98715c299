/*
 * Finishes the intro activity. IntroTimerTask posts it so that finish runs on the UI thread rather
 * than on the timer thread.
 */
package com.dalralia.android.common.adl.ui.activity;

final class FinishIntroRunnable implements Runnable {
    final IntroTimerTask task;

    FinishIntroRunnable(IntroTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.finish();
    }
}
