/*
 * Forwards the press to `deleteItem` on the `EditTextItemActivity` passed in, which does the
 * actual removal.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Delete button handler that removes the edited item.
 */
final class EditTextItemResetClickListener implements View.OnClickListener {

	EditTextItemResetClickListener(EditTextItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		this.activity.deleteItem();
	}
	
	final EditTextItemActivity activity;

}
