/*
 * Toolbar button that opens the binder list screen from the home activity when selected.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.binder.BinderListActivity;

final class BinderButton extends LabeledToolbarButton
{
	BinderButton(HomeActivity activity, String tabId, String defaultTitle, String defaultIconOn)
	{
		super(activity, tabId, defaultTitle, defaultIconOn);
	}

	@Override
	public final void onSelected()
	{
	    Intent intent;
		
	    // The started class is whatever AdlApp returns for BinderListActivity, not necessarily
	    // that class itself.
	    intent = new Intent(activity, AdlApp.getInstance().getActivityClass(BinderListActivity.class));
	    activity.startActivity(intent);
	}
}
