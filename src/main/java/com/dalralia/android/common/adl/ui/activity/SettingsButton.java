/*
 * Toolbar button that opens the settings home screen, starting whichever activity class AdlApp
 * returns for SettingsHomeActivity.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;

import com.dalralia.android.common.adl.ui.AdlApp;

final class SettingsButton extends LabeledToolbarButton
{
	SettingsButton(HomeActivity activity, String tabId, String defaultTitleOn, String defaultIconOn)
	{
		super(activity, tabId, defaultTitleOn, defaultIconOn);
	}

	@Override
	public final void onSelected()
	{
	    Intent intent;
        
	    intent = new Intent(activity, AdlApp.getInstance().getActivityClass(SettingsHomeActivity.class));
	    activity.startActivity(intent);	
	}
}
