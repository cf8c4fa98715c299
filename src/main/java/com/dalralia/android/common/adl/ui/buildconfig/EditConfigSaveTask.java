/*
 * Stores one value as user data through `AdlApp`, then reports to `EditConfigActivity`. `run`
 * wraps the pair in a one-entry map and calls `setUserData`. `deliverResult` calls `onConfigSaved`
 * when no error was recorded, or shows a long toast naming the error.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;

import java.util.HashMap;
import java.util.Map;

final class EditConfigSaveTask extends BackgroundTask {

	public EditConfigSaveTask(String fileName, String value) {
		super();
		// The `fileName` argument becomes the user-data key, before the prefix is added.
		this.key = fileName;
		this.value = value;
	}
	
	@Override
	public final void run() {
		Map<String,String> data = new HashMap<String,String>();
		// The stored key is the prefix plus the given name, e.g. "Main" is stored as "Spec-Main".
		data.put(UI_DATA_PREFIX + this.key, this.value);
		AdlApp.getInstance().setUserData(data, false);
	}
	
	@Override
	public final void deliverResult(Activity activity) {
		EditConfigActivity editActivity = (EditConfigActivity) activity;
		if (this.getError() == null) {
			editActivity.onConfigSaved();
		} else {
			Toast.makeText(activity, "Error during save: " + ErrorMessages.getUserMessage(this.getError()), Toast.LENGTH_LONG).show();
		}
	}
	
	private String key;
	private String value;
	
	private static final String UI_DATA_PREFIX = "Spec-";
}
