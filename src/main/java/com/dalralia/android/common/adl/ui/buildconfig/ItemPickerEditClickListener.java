package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

import com.dalralia.android.common.config.Item;

/**
 * Passes the item at the gallery's selected position in the filtered list to openWeblink.
 */
final class ItemPickerEditClickListener implements View.OnClickListener {

	ItemPickerEditClickListener(ItemPickerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		int position = this.activity.gallery.getSelectedItemPosition();
		if (position < 0 || position >= this.activity.adapter.getCount()) {
			return;
		}
		Item item = (Item)this.activity.adapter
			.getItem(position);
		this.activity.openWeblink(item);
	}
	
	final ItemPickerActivity activity;

}
