/*
 * Hands a video file to whatever app can view the MIME type from the mimeType extra, then closes
 * whether or not one was found.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class DownloadVideoActivity extends DownloadFileActivity {
	private String mimeType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, which may already open the file.
		Intent intent = getIntent();
		mimeType = intent.getStringExtra("mimeType");
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected final String getFileTypeName() {
		return "video";
	}

	@Override
	protected final void openFile(File file) {
		Intent target = new Intent(Intent.ACTION_VIEW);
		// If the extra is absent, mimeType is null and the intent carries the file URI with no
		// type.
		target.setDataAndType(Uri.fromFile(file), mimeType);
		
		try {
			startActivity(target);
		} catch (ActivityNotFoundException e) {
			// No installed viewer handles this type.
		}
		// Runs in both outcomes, so a missing viewer closes the screen with no message shown.
		finish();
	}
}
