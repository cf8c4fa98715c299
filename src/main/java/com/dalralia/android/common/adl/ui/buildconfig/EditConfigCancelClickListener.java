/*
 * Forwards a click to `onSaveRequested` on the `EditConfigActivity` given at construction, where
 * the save request is handled.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

final class EditConfigCancelClickListener implements View.OnClickListener {

    EditConfigCancelClickListener(EditConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		this.activity.onSaveRequested();
	}
	
	final EditConfigActivity activity;
}
