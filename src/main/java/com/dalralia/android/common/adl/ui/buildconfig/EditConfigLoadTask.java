/*
 * Loads a `ConfigDocument` from a file name off the UI path and hands it to `EditConfigActivity`.
 * `run` performs the load and keeps the document in a field; `deliverResult` later reads that
 * field and the inherited error.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

final class EditConfigLoadTask extends BackgroundTask {
	
	public EditConfigLoadTask(String fileName) {
		super();
		this.fileName = fileName;
	}
	
	@Override
	public final void run() 
	throws IOException, ParserConfigurationException, SAXException {
		this.config = ConfigDocument.load(this.fileName, true);
	}
	
	@Override
	public final void deliverResult(Activity activity) {
		// The cast requires that the task is delivered to an `EditConfigActivity`; any other
		// activity makes it throw `ClassCastException`.
		EditConfigActivity editActivity = (EditConfigActivity) activity;
		if (this.getError() == null) {
			editActivity.showProgress();
			editActivity.bindConfig(this.config);
			// Invalidating the options menu makes the platform prepare it again, now after the
			// config is bound.
			editActivity.invalidateOptionsMenu();
		} else {
			// On failure no config is bound and only the user-facing message is shown.
			editActivity.showError(ErrorMessages.getUserMessage(this.getError())); 
		}
	}
	
    private String fileName;
    private ConfigDocument config;
}
