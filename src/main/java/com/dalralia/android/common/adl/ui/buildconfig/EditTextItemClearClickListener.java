package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Specs button handler that opens the item type's weblink.
 */
final class EditTextItemClearClickListener implements View.OnClickListener {

	EditTextItemClearClickListener(EditTextItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		this.activity.openWeblink();
	}
	
	final EditTextItemActivity activity;
}
