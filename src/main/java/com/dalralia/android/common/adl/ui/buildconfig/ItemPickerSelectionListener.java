/*
 * Keeps the picker's link buttons in step with the gallery selection, passing the item at the
 * selected position in the adapter's filtered list.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.config.Item;

final class ItemPickerSelectionListener implements AdapterView.OnItemSelectedListener {

	ItemPickerSelectionListener(ItemPickerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Item item = (Item)this.activity.adapter.getItem(position);
		this.activity.updateLinkButtons(item);
	}
	
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		// With no selection, null is passed so the buttons reflect that no item is chosen.
		this.activity.updateLinkButtons(null);
	}
	
	final ItemPickerActivity activity;

}
