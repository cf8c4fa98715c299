package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Button handler that calls EditTextItemActivity.clearItem for the owning activity.
 */
final class EditTextItemClearClickListener implements View.OnClickListener {

	EditTextItemClearClickListener(EditTextItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		EditTextItemActivity.clearItem(this.activity);
	}
	
	final EditTextItemActivity activity;
}
