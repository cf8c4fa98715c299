package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

final class AcceptClickListener implements DialogInterface.OnClickListener {
    AcceptClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // Remembers the dialog's version before launching the update. DeclineClickListener
        // remembers it too but never launches.
        HomeActivity.rememberAppUpdateDialogShown(activity);
        dialog.dismiss();
        HomeActivity.launchAppUpdate(activity);
    }

    final HomeActivity activity;
}
