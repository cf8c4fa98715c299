/*
 * Dialog button handler that only cancels the dialog, so any cancel listener set on the dialog
 * also runs.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

final class CancelClickListener2 implements DialogInterface.OnClickListener {
    CancelClickListener2(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    final HomeActivity activity;
}
