/*
 * Posted by UpdateCheckThread to the UI thread after each pass made with the network available, to
 * call refreshHome on the home activity.
 */
package com.dalralia.android.common.adl.ui.activity;

final class RefreshHomeRunnable implements Runnable {
    final UpdateCheckThread updateThread;

    RefreshHomeRunnable(UpdateCheckThread updateThread) {
        this.updateThread = updateThread;
    }

    @Override
    public void run() {
        updateThread.activity.refreshHome();
    }
}
