package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Cheat sheet button handler that opens the item type's weblink2.
 */
final class EditTextItemRefreshClickListener implements View.OnClickListener {

	EditTextItemRefreshClickListener(EditTextItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		this.activity.openWeblink2();
	}
	
	final EditTextItemActivity activity;

}
