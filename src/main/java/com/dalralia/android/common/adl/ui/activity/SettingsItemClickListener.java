/*
 * Click listener for the settings list. It reads the clicked row's SettingsItem from the
 * activity's adapter field by position and passes it to the static
 * SettingsHomeActivity.onSettingSelected.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;
import android.widget.AdapterView;

final class SettingsItemClickListener implements AdapterView.OnItemClickListener
{
	final SettingsHomeActivity activity;
	
	SettingsItemClickListener(SettingsHomeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		SettingsItem item;
		
		// Get the selected list item data
		item = (SettingsItem)activity.adapter.getItem(position);
		
		// Open the selected item
        SettingsHomeActivity.onSettingSelected(activity, item);
	}
}
