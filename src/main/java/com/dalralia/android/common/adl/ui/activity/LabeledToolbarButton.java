/*
 * Toolbar button with a fixed title and an icon path that the ADL group can override per tab under
 * the key toolbar-<tabId>-icon. The default icon is used when there is no group or the key has no
 * value.
 */
package com.dalralia.android.common.adl.ui.activity;

import com.dalralia.android.common.adl.ui.AdlApp;

abstract class LabeledToolbarButton extends ToolbarButton
{
	private String title;
	private String icon;
	
	public LabeledToolbarButton(HomeActivity activity, String tabId, String defaultTitle, String defaultIcon)
	{
		super(activity, tabId);
		
		this.title = defaultTitle;
		this.icon = null;

		if (AdlApp.getInstance().getAdlGroup() != null)
			this.icon = AdlApp.getInstance().getAdlGroup().get("toolbar-" + tabId + "-icon");
		if (this.icon == null)
			this.icon = defaultIcon;
	}
	
	@Override
	public final String getTitle()
	{
		return this.title;
	}

	@Override
	public final String getIconPath()
	{
		return this.icon;
	}
}
