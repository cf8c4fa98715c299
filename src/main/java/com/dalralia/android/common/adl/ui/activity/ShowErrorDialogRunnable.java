/*
 * Calls showDialog with id 6301 on the activity held by the given ActivityDelegate, as a Runnable
 * so it can be posted to the UI thread.
 */
package com.dalralia.android.common.adl.ui.activity;

final class ShowErrorDialogRunnable implements Runnable {
    final ActivityDelegate host;

    ShowErrorDialogRunnable(ActivityDelegate host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.activity.showDialog(6301);
    }
}
