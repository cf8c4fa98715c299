/*
 * Dialog button handler that calls HomeActivity's static markNotificationsEnquired and cancels the
 * dialog without reloading; RetryClickListener marks and then reloads instead.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {
    DismissClickListener2(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        HomeActivity.markNotificationsEnquired();
        dialog.cancel();
    }

    final HomeActivity activity;
}
