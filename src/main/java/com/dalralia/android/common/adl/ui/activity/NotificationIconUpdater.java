/*
 * Sets the notifications button to the unread or the read image, according to the home activity's
 * hasNewNotifications flag. UpdateCheckThread sets that flag and then posts this runnable with
 * runOnUiThread, so the button itself is only changed on the UI thread.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.widget.ImageButton;

import com.dalralia.android.common.ResourceIds;

final class NotificationIconUpdater implements Runnable {
    final UpdateCheckThread updateThread;
    private final ImageButton notificationsButton;

    NotificationIconUpdater(UpdateCheckThread updateThread, ImageButton notificationsButton) {
        this.updateThread = updateThread;
        this.notificationsButton = notificationsButton;
    }

    @Override
    public void run() {
        if (updateThread.activity.hasNewNotifications) {
            notificationsButton.setImageResource(ResourceIds.notificationsUnread);
        } else {
            notificationsButton.setImageResource(ResourceIds.notificationsRead);
        }
    }
}
