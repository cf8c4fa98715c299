/*
 * Dialog button handler that retries a download by dismissing the dialog and calling startDownload
 * again on the same DownloadFileActivity, rather than finishing it.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

final class DownloadRetryClickListener implements DialogInterface.OnClickListener {
    DownloadRetryClickListener(DownloadFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        activity.startDownload();
    }

    final DownloadFileActivity activity;
}
