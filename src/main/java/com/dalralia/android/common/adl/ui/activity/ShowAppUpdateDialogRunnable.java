/*
 * Posted by UpdateCheckThread when a newer app version is found. It calls showDialog with id 2 on
 * the home activity from the UI thread.
 */
package com.dalralia.android.common.adl.ui.activity;

final class ShowAppUpdateDialogRunnable implements Runnable {
    final UpdateCheckThread updateThread;

    ShowAppUpdateDialogRunnable(UpdateCheckThread updateThread) {
        this.updateThread = updateThread;
    }

    @Override
    public void run() {
        updateThread.activity.showDialog(2);
    }
}
