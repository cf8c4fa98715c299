package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

final class AcceptClickListener implements DialogInterface.OnClickListener {
    AcceptClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // Reports the dialog closed before marking the notification received. DeclineClickListener
        // uses the same callback but never marks it.
        activity.onNotificationDialogClosed();
        dialog.dismiss();
        activity.markNotificationReceived();
    }

    final HomeActivity activity;
}
