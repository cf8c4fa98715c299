/*
 * Dialog button listener that cancels the dialog the button belongs to; the HomeActivity it holds
 * is not touched.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

// cancel dialog listener
final class CancelClickListener implements DialogInterface.OnClickListener {
    final HomeActivity activity;

    CancelClickListener(HomeActivity pos) {
        this.activity = pos;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
