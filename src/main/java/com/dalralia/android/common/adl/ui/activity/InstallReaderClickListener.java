/*
 * Dialog button handler that opens the app market listing named in a market: URI through an
 * ACTION_VIEW intent, then closes the PDF screen.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/** onClick action for Install Adobe Reader button */
final class InstallReaderClickListener implements DialogInterface.OnClickListener {
    InstallReaderClickListener(DownloadPdfActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        String pdfReaderUrl = "market://details?id=com.adobe.reader";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(pdfReaderUrl));
        try {
            activity.startActivity(intent);
            // finish runs only when startActivity succeeds; if no app handles market: URIs, the
            // screen stays open and a toast is shown instead.
            activity.finish();
        } catch(ActivityNotFoundException e) {
            Toast.makeText(activity, "Unable to open Android Market.", Toast.LENGTH_LONG).show();
        }
    }

    final DownloadPdfActivity activity;
}
