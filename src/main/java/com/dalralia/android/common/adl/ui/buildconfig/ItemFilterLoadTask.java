/*
 * Loads a `ConfigDocument` for `ItemFilterActivity` and carries the caller's extras through
 * unchanged. `run` fills only the config field; `deliverResult` switches to content and passes
 * both config and extras to `buildOptions`, or shows the user message for the error.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.os.Bundle;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

final class ItemFilterLoadTask extends BackgroundTask {

	public ItemFilterLoadTask(String fileName, Bundle extras) {
		super();
		this.fileName = fileName;
		// The extras are held by reference and are not read until `deliverResult`, so they must
		// still hold the intended values then.
		this.extras = extras;
	}
	
	@Override
	public final void run() 
	throws IOException, ParserConfigurationException, SAXException {
		this.config = ConfigDocument.load(this.fileName, true);
	}
	
	@Override
	public final void deliverResult(Activity activity) {
		ItemFilterActivity itemFilterActivity = (ItemFilterActivity) activity;
		if (this.getError() == null) {
			itemFilterActivity.showContent();
			itemFilterActivity.buildOptions(this.config, this.extras);
		} else {
			itemFilterActivity.showError(ErrorMessages.getUserMessage(this.getError())); 
		}
	}
	
    private String fileName;
    private ConfigDocument config;
    private Bundle extras;
}
