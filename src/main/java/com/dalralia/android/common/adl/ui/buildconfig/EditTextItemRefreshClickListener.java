package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Button handler that calls EditTextItemActivity.refreshItem for the owning activity.
 */
final class EditTextItemRefreshClickListener implements View.OnClickListener {

	EditTextItemRefreshClickListener(EditTextItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		EditTextItemActivity.refreshItem(this.activity);
	}
	
	final EditTextItemActivity activity;

}
