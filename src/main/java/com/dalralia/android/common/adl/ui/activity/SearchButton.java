/*
 * Toolbar button that starts the home activity's search request when selected.
 */
package com.dalralia.android.common.adl.ui.activity;

final class SearchButton extends LabeledToolbarButton
{
	SearchButton(HomeActivity activity, String tabId, String defaultTitleOn, String defaultIconOn)
	{
		super(activity, tabId, defaultTitleOn, defaultIconOn);
	}

	@Override
	public final void onSelected()
	{
        activity.onSearchRequested();
	}
}
