/*
 * Two-state toolbar button whose title and icon are picked on each call from the subclass's
 * isActive, so they follow state changes whenever they are read again. The ADL group can override
 * the icons per tab under toolbar-<tabId>-off-icon and toolbar-<tabId>-on-icon, each falling back
 * to its own default. Titles always come from the constructor arguments.
 */
package com.dalralia.android.common.adl.ui.activity;

import com.dalralia.android.common.adl.ui.AdlApp;

abstract class SwitchToolbarButton extends ToolbarButton
{
	private String title;
	private String activeTitle;
	private String inactiveIcon;
	private String onIcon;
	
	public SwitchToolbarButton(HomeActivity activity, String tabId,
		String defaultTitleOff, String defaultIconOff, String defaultTitleOn, String defaultIconOn)
	{
		super(activity, tabId);

		this.title = defaultTitleOff;
		this.activeTitle = defaultTitleOn;
		this.inactiveIcon = null;
		this.onIcon = null;
		
		if (AdlApp.getInstance().getAdlGroup() != null)
		{
	        this.inactiveIcon = AdlApp.getInstance().getAdlGroup().get("toolbar-" + tabId + "-off-icon");
			this.onIcon = AdlApp.getInstance().getAdlGroup().get("toolbar-" + tabId + "-on-icon");
		}

		if (this.inactiveIcon == null)
			this.inactiveIcon = defaultIconOff;
		if (this.onIcon == null)
			this.onIcon = defaultIconOn;
	}
	
	@Override
	public final String getTitle()
	{
		return isActive() ? this.activeTitle : this.title;
	}

	@Override
	public final String getIconPath()
	{
		return isActive() ? this.onIcon : this.inactiveIcon;
	}
	
	public abstract boolean isActive();
}
