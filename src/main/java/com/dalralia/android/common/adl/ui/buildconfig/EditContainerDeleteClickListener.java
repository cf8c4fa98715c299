package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Button handler that calls EditContainerActivity.deleteItem for the owning activity.
 */
final class EditContainerDeleteClickListener implements View.OnClickListener {

	EditContainerDeleteClickListener(EditContainerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		EditContainerActivity.deleteItem(activity);
	}
	
	final EditContainerActivity activity;
}
