package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Save button handler that returns the config from EditContainerActivity.
 */
final class EditContainerRefreshClickListener implements View.OnClickListener {

	EditContainerRefreshClickListener(EditContainerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		this.activity.finishWithConfig();
	}
	
	final EditContainerActivity activity;

}
