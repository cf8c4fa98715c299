/*
 * Posted by UpdateCheckThread when a newer cache version is found. It calls showDialog with id 3
 * on the home activity from the UI thread.
 */
package com.dalralia.android.common.adl.ui.activity;

final class ShowCacheUpdateDialogRunnable implements Runnable {
    final UpdateCheckThread updateThread;

    ShowCacheUpdateDialogRunnable(UpdateCheckThread updateThread) {
        this.updateThread = updateThread;
    }

    @Override
    public void run() {
        updateThread.activity.showDialog(3);
    }
}
