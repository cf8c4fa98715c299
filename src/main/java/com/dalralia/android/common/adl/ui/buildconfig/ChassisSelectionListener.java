/*
 * Receives clicks from a chassis view's edit button and from its child rows.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.config.Item;

public interface ChassisSelectionListener {
	public void onChassisClicked(ChassisItemView view);
	public void onChildClicked(ChassisItemView view, Item childItem);
}
