package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Specs button handler that opens the chosen item's weblink.
 */
final class EditContainerAddClickListener implements View.OnClickListener {

	EditContainerAddClickListener(EditContainerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		this.activity.openSpecs();
	}
	
	final EditContainerActivity activity;
}
