package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Remove button handler that removes the chosen item and returns the config.
 */
final class EditContainerDeleteClickListener implements View.OnClickListener {

	EditContainerDeleteClickListener(EditContainerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.removeItemAndFinish();
	}
	
	final EditContainerActivity activity;
}
