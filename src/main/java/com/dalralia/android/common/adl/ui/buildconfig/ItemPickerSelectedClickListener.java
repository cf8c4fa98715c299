package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

import com.dalralia.android.common.config.Item;

/**
 * Passes the item at the gallery's selected position in the filtered list to addItem.
 */
final class ItemPickerSelectedClickListener implements View.OnClickListener {

	ItemPickerSelectedClickListener(ItemPickerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		Item item = (Item)this.activity.adapter
			.getItem(this.activity.gallery.getSelectedItemPosition());
		this.activity.addItem(item);
	}
	
	final ItemPickerActivity activity;

}
