/*
 * Dialog button handler that ends the PDF download screen by finishing its DownloadPdfActivity,
 * without dismissing or cancelling the dialog first.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

/** onClick action for Close button */
final class CloseClickListener implements DialogInterface.OnClickListener {
    CloseClickListener(DownloadPdfActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }

    final DownloadPdfActivity activity;
}
