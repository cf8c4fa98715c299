/*
 * Toolbar button whose selection asks the home activity to open its home applet; title and icon
 * follow LabeledToolbarButton's rules.
 */
package com.dalralia.android.common.adl.ui.activity;

final class AppletSelectorButton extends LabeledToolbarButton
{
	AppletSelectorButton(HomeActivity activity, String tabId, String defaultTitleOn, String defaultIconOn)
	{
		super(activity, tabId, defaultTitleOn, defaultIconOn);
	}

	@Override
	public final void onSelected()
	{
        activity.openHomeApplet();
	}
}
