/*
 * Base for screens that show a file by handing it to another app; subclasses supply the file type
 * name and the opening step. onCreate opens file: URLs directly. For other URLs it looks in the
 * storage directory for a file named after the URL's last path segment, opens it if it is
 * readable, and otherwise asks through dialog 1 whether to download it. startDownload dispatches a
 * FileDownloadTask through the delegate. onCreate also calls startDownload directly when the
 * delegate reports a task already running, which skips the local lookup and the prompt. Messages
 * replace the main layout until hideMessage puts it back.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.errors.AppUtils;

import java.io.File;

public abstract class DownloadFileActivity extends AdlActivity {
	final static String TAG = DownloadFileActivity.class.getName();
	
	/**
	 * Read from the url extra in onCreate and parsed again by startDownload to name the
	 * destination file.
	 */
	private String url;
	
	@Override
	public final int getLayoutId() {
		return LayoutIds.download_file;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
    	String title = intent.getExtras().getString("title");
    	url = intent.getExtras().getString("url");
    	
    	if(title != null)
    		setTitle(title);
    	
		// parse the url for the scheme and path
    	Uri uri = Uri.parse(url);
    	// A URL without a scheme yields a null scheme, so the url extra must be an absolute URI.
    	String scheme = uri.getScheme();
    	
    	if(scheme.equalsIgnoreCase("file")) {
    		File file = new File(uri.getPath());
    		openFile(file);
    		return;
    	}
    	
    	boolean taskRunning = delegate.isTaskRunning();
    	if(taskRunning)
    		startDownload();
    	else {
    		File dir = AppUtils.getStorageDirectory(this);
    		if(dir == null)
    			showMessage("Mobile device must have a mounted and writable SD card to download a " + getFileTypeName() + " file.");
    		else {
    			// extract the file name from the url
    			String urlPath = uri.getPath();
    			// Example: the path /docs/guide.pdf gives guide.pdf. A path with no slash is used
    			// whole.
    			int pos = urlPath.lastIndexOf('/');
    			if(pos >= 0)
    				urlPath = urlPath.substring(pos+1);
    			
        		// download destination
        		File file = new File(dir, urlPath);
    			// A readable copy left by an earlier download is opened without asking again.
    			if(file.canRead())
    				openFile(file);
    			else
    				showDialog(1);
    		}
    	}
    }
    
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		
    	switch(id) {
    	// Dialog 1 is the download prompt from onCreate. Its Download and Abort buttons are
    	// handled by listener objects that hold this activity.
    	case 1:
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle("Download " + getFileTypeName() + "?");
    		builder.setMessage("To view this " + getFileTypeName() + ", it must downloaded onto your device.  This may take some time.");
    		
    		builder.setPositiveButton("Download", new DownloadRetryClickListener(this))
	    		.setNegativeButton("Abort", new DownloadCancelClickListener(this));
    		
    		d = builder.create();
    		break;
    	default:
    		// Other ids go to AdlActivity, which asks the delegate and then the platform.
    		d = super.onCreateDialog(id);
    		break;
    	}
    	
    	return d;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		super.onPrepareDialog(id, d);
	}
	
    protected abstract String getFileTypeName();

	/**
	 * Storage is checked again here because the running-task path in onCreate skips the earlier
	 * check. The task receives the directory, the source URL and the absolute destination path.
	 */
	final void startDownload() {
    	File dir = AppUtils.getStorageDirectory(this);
		if(dir == null)
			showMessage("Mobile device must have a mounted and writable SD card to download the file.");
		else {
			// extract the file name from the url
			Uri uri = Uri.parse(url);
			String urlPath = uri.getPath();
			// This uses the same last-segment rule as onCreate, so the prompt and the download
			// agree on the file name.
			int pos = urlPath.lastIndexOf('/');
			if(pos >= 0)
				urlPath = urlPath.substring(pos+1);
			
    		// download destination
    		File file = new File(dir, urlPath);
			FileDownloadTask task = new FileDownloadTask(dir, url, file.getAbsolutePath());
			dispatchAction(task, "Downloading " + urlPath);
		}
	}

	/**
	 * Static entry point that lets code holding only the activity reach the private showMessage.
	 */
	static void displayMessage(DownloadFileActivity activity, String msg) {
		activity.showMessage(msg);
	}

	private void showMessage(String msg) {
		// Hides the main layout and shows the message layout, so only one of the two is visible;
		// hideMessage reverses both.
		View logoView = findViewById(ViewIds.main_layout);
		logoView.setVisibility(View.GONE);
		
		View messageLayout = findViewById(ViewIds.message_layout);
		TextView textView = (TextView) findViewById(ViewIds.message_text);
		messageLayout.setVisibility(View.VISIBLE);
		textView.setText(msg);
	}

	// show the main layout again in place of the message
	static void hideMessage(DownloadFileActivity activity) {
		activity.findViewById(ViewIds.main_layout).setVisibility(View.VISIBLE);
		activity.findViewById(ViewIds.message_layout).setVisibility(View.GONE);
	}

	protected abstract void openFile(File file);
}
