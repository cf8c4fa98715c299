package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Submit button handler that asks ItemFilterActivity to submit the filter.
 */
final class ItemFilterRefreshClickListener implements View.OnClickListener {

	ItemFilterRefreshClickListener(ItemFilterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		this.activity.submit();
	}
	
	final ItemFilterActivity activity;

}
