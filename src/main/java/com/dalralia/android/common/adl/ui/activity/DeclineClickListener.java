/*
 * Negative-button handler for HomeActivity's app update dialog.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

final class DeclineClickListener implements DialogInterface.OnClickListener {
    DeclineClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // Cancels without launching the update, unlike AcceptClickListener.
        HomeActivity.rememberAppUpdateDialogShown(activity);
        // Uses cancel rather than dismiss, so a cancel listener on the dialog, if one is set, also
        // runs.
        dialog.cancel();
    }

    final HomeActivity activity;
}
