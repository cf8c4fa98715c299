/*
 * Dialog button listener that dismisses the dialog the button belongs to; the HomeActivity it
 * holds is not touched.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

// dismiss dialog listener
final class DismissClickListener implements DialogInterface.OnClickListener {
    final HomeActivity activity;

    DismissClickListener(HomeActivity pos) {
        this.activity = pos;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
