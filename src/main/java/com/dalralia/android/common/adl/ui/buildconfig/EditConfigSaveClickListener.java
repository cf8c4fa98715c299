/*
 * Forwards a click to `launchPowerPicker` on the edit activity; the listener itself saves nothing.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

final class EditConfigSaveClickListener implements View.OnClickListener {

	EditConfigSaveClickListener(EditConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		this.activity.launchPowerPicker();
	}

	final EditConfigActivity activity;
}
