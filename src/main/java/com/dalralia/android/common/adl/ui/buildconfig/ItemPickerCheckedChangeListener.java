/*
 * Applies a fixed tag list as the picker adapter's filter when its button becomes checked.
 * Unchecking changes nothing, so the last applied filter stays. A null tag list shows every item.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.widget.CompoundButton;

import java.util.List;

final class ItemPickerCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	ItemPickerCheckedChangeListener(ItemPickerActivity activity, List tags) {
		this.activity = activity;
		this.tags = tags;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked) {
			this.activity.adapter.setFilter(this.tags);
		}
	}
	
	private final List tags;
	final ItemPickerActivity activity;
}
