/*
 * When run by a Timer, posts FinishIntroRunnable to the intro activity's UI thread so the intro
 * closes there.
 */
package com.dalralia.android.common.adl.ui.activity;

import java.util.TimerTask;

final class IntroTimerTask extends TimerTask {
    final IntroActivity activity;

    IntroTimerTask(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new FinishIntroRunnable(this));
    }
}
