package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Button handler that asks EditContainerActivity to refresh the current item.
 */
final class EditContainerRefreshClickListener implements View.OnClickListener {

	EditContainerRefreshClickListener(EditContainerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		EditContainerActivity.refreshItem(this.activity);
	}
	
	final EditContainerActivity activity;

}
