/*
 * Opens a PDF in another app through a view intent typed application/pdf, then finishes. When no
 * app can handle the intent, it stays open and shows an alert offering to install a reader, with
 * Yes and No handled by listener objects.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class DownloadPdfActivity extends DownloadFileActivity {
	@Override
	protected final String getFileTypeName() {
		return "PDF";
	}

	@Override
	protected final void openFile(File file) {
		Intent target = new Intent(Intent.ACTION_VIEW);
		target.setDataAndType(Uri.fromFile(file), "application/pdf");
		target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		try {
			startActivity(target);
			// finish is reached only when startActivity did not throw, so on failure the activity
			// stays alive to host the alert.
			finish();
		}
		catch(ActivityNotFoundException e) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		// The alert is built and shown directly rather than through onCreateDialog, so it is
    		// not one of the numbered dialogs.
    		builder.setTitle("Cannot display PDF documents");
    		builder.setMessage("Could not find a PDF viewer to display this item.  Download one from the Android Market?");
    		
    		builder.setPositiveButton("Yes", new InstallReaderClickListener(this))
	    		.setNegativeButton("No", new CloseClickListener(this));
    		
    		AlertDialog d = builder.create();
    		d.show();
		}
	}
}
