package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Button handler that calls EditContainerActivity.addItem for the owning activity.
 */
final class EditContainerAddClickListener implements View.OnClickListener {

	EditContainerAddClickListener(EditContainerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		EditContainerActivity.addItem(this.activity);
	}
	
	final EditContainerActivity activity;
}
