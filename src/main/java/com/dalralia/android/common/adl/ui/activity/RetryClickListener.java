/*
 * Dialog button handler that calls HomeActivity's static markNotificationsEnquired, dismisses the
 * dialog and then reloads notifications on the given activity.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    RetryClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        HomeActivity.markNotificationsEnquired();
        dialog.dismiss();
        activity.loadNotifications();
    }

    final HomeActivity activity;
}
