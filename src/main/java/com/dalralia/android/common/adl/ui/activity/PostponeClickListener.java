package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

final class PostponeClickListener implements DialogInterface.OnClickListener {
    PostponeClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // Only records the close and cancels the dialog; no restart is started.
        HomeActivity.rememberAdlUpdateDialogShown(activity);
        dialog.cancel();
    }

    final HomeActivity activity;
}
