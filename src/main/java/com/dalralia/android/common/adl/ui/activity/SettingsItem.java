/*
 * Value object for one settings list row, holding a type code, an icon path, a title and an
 * optional URL, all fixed at construction.
 */
package com.dalralia.android.common.adl.ui.activity;

final class SettingsItem
{
	public static final int SET_APPLETS = 1;
	public static final int BINDER = 2;
	public static final int URL = 4;
	public static final int ACTION = 5;
	
	private int type;
	private int iconResource;
	private String icon;
	private String title;
	private String url;
	
    public SettingsItem(int type, String icon, String title, String url)
    {
    	// An empty icon or the word "none" both mean no icon, so getIcon returns null for either
    	// and callers only test for null.
    	if (icon != null && (icon.equals("") || icon.equals("none")))
    		icon = null;
    	// An empty URL is stored as null as well, so the URL and action entries built without a
    	// link report null.
    	if (url != null && url.equals(""))
    		url = null;
    	
    	this.type = type;
    	this.iconResource = 0;
    	this.icon = icon;
    	this.title = title;
    	this.url = url;
    }
    
    public final int getType()
    {
    	return this.type;
    }
    
    public final int getIconResource()
    {
    	return this.iconResource;
    }
    
    public final String getIcon()
    {
    	return this.icon;
    }
    
    public final String getTitle()
    {
    	return this.title;
    }
    
    public final String getUrl()
    {
    	return this.url;
    }
}
