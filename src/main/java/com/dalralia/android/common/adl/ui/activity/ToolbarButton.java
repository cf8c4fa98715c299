/*
 * Base for toolbar buttons, with a factory. create maps a tab id, compared without regard to case,
 * to one of five concrete buttons with built-in titles and icon file names. For an unknown id it
 * logs a warning and returns null. Subclasses supply the title, the icon path and the action run
 * when selected, using the shared HomeActivity and tab id.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.util.Log;

import com.dalralia.android.common.adl.ui.AdlApp;

public abstract class ToolbarButton
{
	private static final String TAG = ToolbarButton.class.getName();

	protected HomeActivity activity;
	protected String tabId;
	
	protected ToolbarButton(HomeActivity activity, String tabId)
	{
		this.activity = activity;
		this.tabId = tabId;
	}
	
    /**
     * Callers must handle a null result; a null tabId would throw at the first comparison.
     */
    public static ToolbarButton create(HomeActivity activity, String tabId)
    {
        ToolbarButton button;
        String name;
        
        // Create the tab button
        button = null;
        if (tabId.equalsIgnoreCase("notification"))
        {
        	button = new NotificationButton(activity, tabId, "Notifications", "tab-messages-off.png",
        		"Notifications", "tab-messages-on.png");
        }
        else if (tabId.equalsIgnoreCase("settings"))
        {
        	button = new SettingsButton(activity, tabId, "Settings", "tab-setting.png");
        }
        else if (tabId.equalsIgnoreCase("global-search"))
        {
        	button = new SearchButton(activity, tabId, "Search", "tab-search.png");
        }
        else if (tabId.equalsIgnoreCase("applet-selector"))
        {
            button = new AppletSelectorButton(activity, tabId, "Apps", "tab-apps.png");
        }
        else if (tabId.equalsIgnoreCase("binder"))
        {
        	// The binder title comes from the ADL group's my-binder-name, falling back to "Files"
        	// when there is no group or the value is null or empty.
        	name = null;
            if (AdlApp.getInstance().getAdlGroup() != null)
                name = AdlApp.getInstance().getAdlGroup().get("my-binder-name");
            if (name == null || name.equals(""))
            	name = "Files";
            button = new BinderButton(activity, tabId, name, "tab-files.png");
        }
        else
        {
        	Log.w(TAG, "Unknown toolbar button type: " + tabId);
        }
        
        // Done
        return button;
    }

    public abstract String getTitle();
    public abstract String getIconPath();
    public abstract void onSelected();
}
