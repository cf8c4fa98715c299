package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Save button handler that accepts the edited item.
 */
final class EditTextItemAcceptClickListener implements View.OnClickListener {

	EditTextItemAcceptClickListener(EditTextItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		this.activity.accept();
	}
	
	final EditTextItemActivity activity;
}
