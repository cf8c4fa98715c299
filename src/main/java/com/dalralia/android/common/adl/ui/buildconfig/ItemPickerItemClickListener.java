/*
 * Moves the gallery's selection to the tapped position, so a tap selects an item rather than
 * acting on it directly.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;
import android.widget.AdapterView;

final class ItemPickerItemClickListener implements AdapterView.OnItemClickListener {

	ItemPickerItemClickListener(ItemPickerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.activity.gallery.setSelection(position);
	}
	
	final ItemPickerActivity activity;
}
