package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Loads a configuration document in the background and hands it to the picker activity.
 */
final class SpecLoadTask extends BackgroundTask {
	private String specName;
	private ConfigDocument spec;

	public SpecLoadTask(final String specName) {
		this.specName = specName;
	}

	@Override
	public final void run() throws IOException, ParserConfigurationException, SAXException {
		// Runs in the background. reload is true, so SpecCache is refreshed before the specs are
		// resolved.
		spec = ConfigDocument.load(specName, true);
	}

	// Refreshes the UI with the result computed by run(), or shows the error.
	@Override
	public final void deliverResult(final Activity activity) {
		final BaseItemListPickerActivity picker = (BaseItemListPickerActivity) activity;

		if (getError() == null) {
			// load can return null without an error. setConfig then receives null.
			picker.showContent();
			picker.setConfig(spec);
		} else {
			picker.showError(ErrorMessages.getUserMessage(getError()));
		}
	}
}
