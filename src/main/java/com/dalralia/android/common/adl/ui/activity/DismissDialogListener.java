/*
 * Dialog button listener that dismisses the dialog it was clicked in; it keeps an ActivityDelegate
 * reference from construction.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final ActivityDelegate dialog;

    DismissDialogListener(ActivityDelegate dialog)
    {
        this.dialog = dialog;
    }

    /**
     * The parameter shadows the field, so dismiss is called on the clicked DialogInterface, not on
     * the stored delegate.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Dismiss the dialog
        dialog.dismiss();
    }
}
