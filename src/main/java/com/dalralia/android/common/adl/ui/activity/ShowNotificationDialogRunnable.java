/*
 * Posted by UpdateCheckThread when the notification page changed since it was last enquired. It
 * calls showDialog with id 1 on the home activity from the UI thread.
 */
package com.dalralia.android.common.adl.ui.activity;

final class ShowNotificationDialogRunnable implements Runnable {
    final UpdateCheckThread updateThread;

    ShowNotificationDialogRunnable(UpdateCheckThread updateThread) {
        this.updateThread = updateThread;
    }

    @Override
    public void run() {
        updateThread.activity.showDialog(1);
    }
}
