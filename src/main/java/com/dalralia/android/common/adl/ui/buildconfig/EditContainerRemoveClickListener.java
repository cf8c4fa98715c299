package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Cheat sheet button handler that opens the chosen item's weblink2.
 */
final class EditContainerRemoveClickListener implements View.OnClickListener {

	EditContainerRemoveClickListener(EditContainerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.openCheatSheet();
	}
	
	final EditContainerActivity activity;
}
