package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Button handler that calls EditTextItemActivity.acceptItem for the owning activity.
 */
final class EditTextItemAcceptClickListener implements View.OnClickListener {

	EditTextItemAcceptClickListener(EditTextItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		EditTextItemActivity.acceptItem(this.activity);
	}
	
	final EditTextItemActivity activity;
}
