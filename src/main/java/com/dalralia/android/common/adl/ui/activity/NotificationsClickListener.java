/*
 * Click listener that forwards a button tap to the home activity's loadNotifications.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

// button callback
final class NotificationsClickListener implements View.OnClickListener {

    final HomeActivity activity;

    NotificationsClickListener(HomeActivity pos) {
        this.activity = pos;
    }

    @Override
    public final void onClick(View v) {
        activity.loadNotifications();
    }
}
