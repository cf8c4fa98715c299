/*
 * Loads a `ConfigDocument` for `ItemPickerActivity`. `run` stores the loaded document;
 * `deliverResult` shows the content and binds it, or shows the user message for the recorded
 * error.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

final class ItemPickerLoadTask extends BackgroundTask {

	public ItemPickerLoadTask(String fileName) {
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
		// The cast requires delivery to an `ItemPickerActivity`; any other activity throws
		// `ClassCastException`.
		ItemPickerActivity editActivity = (ItemPickerActivity) activity;
		if (this.getError() == null) {
			editActivity.showContent();
			editActivity.bindConfig(this.config);
		} else {
			editActivity.showError(ErrorMessages.getUserMessage(this.getError())); 
		}
	}
	
    private String fileName;
    private ConfigDocument config;
}
