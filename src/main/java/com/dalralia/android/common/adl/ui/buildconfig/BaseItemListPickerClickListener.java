package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Button handler of the results bar that clears the search through
 * BaseItemListPickerActivity.clearQuery.
 */
final class BaseItemListPickerClickListener implements View.OnClickListener {

	BaseItemListPickerClickListener(BaseItemListPickerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		BaseItemListPickerActivity.clearQuery(this.activity);
	}
	
	final BaseItemListPickerActivity activity;

}
