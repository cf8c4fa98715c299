package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Button handler that applies the picker's changes through
 * BaseItemListPickerActivity.applyChanges.
 */
final class BaseItemListPickerClickListener implements View.OnClickListener {

	BaseItemListPickerClickListener(BaseItemListPickerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		BaseItemListPickerActivity.applyChanges(this.activity);
	}
	
	final BaseItemListPickerActivity activity;

}
