/*
 * Two-state toolbar button that shows its on title and icon while the home activity reports new
 * notifications, and loads notifications when selected.
 */
package com.dalralia.android.common.adl.ui.activity;

final class NotificationButton extends SwitchToolbarButton
{
	NotificationButton(HomeActivity activity, String tabId, String defaultTitle, String defaultIconOff,
		String defaultTitleOn, String defaultIconOn)
	{
		super(activity, tabId, defaultTitle, defaultIconOff, defaultTitleOn, defaultIconOn);
	}

    @Override
    public final boolean isActive()
    {
        return activity.getHasNewNotifications();
    }
    
    @Override
    public final void onSelected()
    {
    	activity.loadNotifications();
    }
}
