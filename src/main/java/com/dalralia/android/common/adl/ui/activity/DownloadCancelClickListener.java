/*
 * Dialog button handler that abandons a download: it cancels the dialog first, then finishes the
 * DownloadFileActivity so the user leaves the download screen.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

final class DownloadCancelClickListener implements DialogInterface.OnClickListener {
    DownloadCancelClickListener(DownloadFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        activity.finish();
    }

    final DownloadFileActivity activity;
}
