package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Button handler that asks ItemFilterActivity to refresh its options.
 */
final class ItemFilterRefreshClickListener implements View.OnClickListener {

	ItemFilterRefreshClickListener(ItemFilterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		ItemFilterActivity.refreshOptions(this.activity);
	}
	
	final ItemFilterActivity activity;

}
