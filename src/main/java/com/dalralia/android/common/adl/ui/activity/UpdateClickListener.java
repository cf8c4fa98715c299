package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

final class UpdateClickListener implements DialogInterface.OnClickListener {
    UpdateClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // The close callback runs before the restart. PostponeClickListener shares the callback
        // but never restarts.
        HomeActivity.rememberAdlUpdateDialogShown(activity);
        dialog.dismiss();
        HomeActivity.restartApp(activity);
    }

    final HomeActivity activity;
}
