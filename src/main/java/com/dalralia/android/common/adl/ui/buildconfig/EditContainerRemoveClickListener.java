package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Button handler that calls EditContainerActivity.removeItem for the owning activity.
 */
final class EditContainerRemoveClickListener implements View.OnClickListener {

	EditContainerRemoveClickListener(EditContainerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		EditContainerActivity.removeItem(activity);
	}
	
	final EditContainerActivity activity;
}
