package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Button handler that calls EditTextItemActivity.resetItem for the owning activity.
 */
final class EditTextItemResetClickListener implements View.OnClickListener {

	EditTextItemResetClickListener(EditTextItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		EditTextItemActivity.resetItem(this.activity);
	}
	
	final EditTextItemActivity activity;

}
