/*
 * Passes a cancel of the single-select dialog to the static SingleSelectField.onDialogCancel,
 * since that dialog holds no field reference.
 */
package com.dalralia.android.common.adl.ui.form;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(final DialogInterface dialog) {
        SingleSelectField.onDialogCancel();
    }
}
