/*
 * Builds the fixed list of rows for the settings screen once, at construction, from ADL group
 * settings, the ADL definition and stored preferences, then binds each row's icon and title for
 * the list. The rows are My Settings, then an optional binder row, then any custom entries from
 * the additional-settings value. Custom entries are URL rows carrying account and contact
 * parameters, or a cache-flush action row. Icons are loaded through the owning activity's image
 * loader.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.errors.StringUtils;
import com.dalralia.android.common.ui.image.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

final class SettingsItemAdapter extends BaseAdapter
{
	final SettingsHomeActivity activity;

    // Instance Data
    private LayoutInflater inflater;
    /**
     * SettingsItem rows in display order; positions passed to getItem and getView index straight
     * into this list.
     */
    private List items;
    
    public SettingsItemAdapter(SettingsHomeActivity activity, Context context)
    {
    	this.activity = activity;
    	
        // Build the inflator instance
        inflater = LayoutInflater.from(context);
        
        // Build the list of settings items
        items = buildItems();
    }

    @Override
    public final int getCount()
    {
        return items.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
    	View view;
        ImageView image;
        TextView text;
        SettingsItem item;
    	
    	// Inflate the view for this item
        if (convertView == null)
        	view = inflater.inflate(LayoutIds.settingsListItem, parent, false);
        else
        	view = convertView;

        // Get the data for this item
        item = (SettingsItem)items.get(position);
        
        // Set image
        image = (ImageView)view.findViewById(ViewIds.icon);
        // The icon view is shown when either a resource id or an icon path is present, and hidden
        // otherwise.
        if (item.getIconResource() != 0 || item.getIcon() != null)
        {
	        // Show the image view
	        image.setVisibility(View.VISIBLE);
	        
	        // Set the image
	        if (item.getIconResource() != 0)
	            image.setImageResource(item.getIconResource());
            // This else belongs to the icon-path test. A row with only a resource id therefore
            // cancels any pending load on a reused view, so an older image cannot replace the
            // resource.
            if (item.getIcon() != null)
            	activity.getImageLoader().loadImage(image, item.getIcon());
	        else
                activity.getImageLoader().cancelImage(image);
        }
        else
        {
	        // Make the image invisible
        	image.setVisibility(View.GONE);
        }

        // Set item text
        text = (TextView) view.findViewById(ViewIds.title);
        text.setText(item.getTitle());
        
        return view;
    }

    /**
     * Reads the ADL group on every call and supplies built-in English titles when a name setting
     * is null or empty.
     */
    private List buildItems()
    {
    	List objects;
    	String iconPath;
    	String title;
    	String hideBinder, hideSettingsBinder;
    	String actions;
    	List values;
    	String cmd;
    	String url;
    	String fmaccount;
    	String fmapp;
    	String tph;
    	String email;
    	boolean ipad;
    	
    	// Initialize the objects list
    	objects = new ArrayList();

    	// Add the My Settings item
        iconPath = AdlApp.getInstance().getAdlGroup().get("my-settings-icon");
        title = AdlApp.getInstance().getAdlGroup().get("my-settings-name");
        if (title == null || title.equals(""))
        	title = "My Settings";
        objects.add(new SettingsItem(SettingsItem.SET_APPLETS, iconPath, title, null));

        // Determine if the binder should be shown
        hideBinder = AdlApp.getInstance().getAdlGroup().get("hide-binder");
        hideSettingsBinder = AdlApp.getInstance().getAdlGroup().get("hide-settings-binder");
        // The binder row is left out when either hide-binder or hide-settings-binder equals "1";
        // any other value, or none, keeps it.
        if (!((hideBinder != null && hideBinder.equals("1")) ||
        	(hideSettingsBinder != null && hideSettingsBinder.equals("1"))))
        {
            iconPath = AdlApp.getInstance().getAdlGroup().get("my-binder-icon");
            title = AdlApp.getInstance().getAdlGroup().get("my-binder-name");
            if (title == null || title.equals(""))
            	title = "My Binder";
            objects.add(new SettingsItem(SettingsItem.BINDER, iconPath, title, null));
        }
        
        // Add supplementary actions entries
        actions = AdlApp.getInstance().getAdlGroup().get("additional-settings");
        if (actions != null && !actions.equals(""))
        {
            // Get the account information
            fmaccount = AdlApp.getInstance().getAdlDefinition().get("fmaccount");
            // Missing account, app, email and phone values become empty strings, so each query
            // parameter is still appended, with an empty value.
            if (fmaccount == null)
            	fmaccount = "";
            fmapp = AdlApp.getInstance().getAdlDefinition().get("fmapp");
            if (fmapp == null)
            	fmapp = "";
            email = AdlApp.getInstance().getPrefs().getString("email", null);
            if (email == null)
            	email = "";
            tph = AdlApp.getInstance().getPrefs().getString("mobile", null);
            if (tph == null)
            	tph = "";
            // The ipad flag sent to the server is 1 when the image loader classes this device as a
            // large screen.
            ipad = ImageLoader.isLargeScreen(this.activity);

            // Add each custom action to the list
        	for (String str : (List<String>)StringUtils.split(actions, "||", true))
            {
        		// Split the entry into fields
        		values = StringUtils.split(str, "|", true);
        		// Entries with fewer than three fields are skipped; fields after the third are
        		// ignored.
        		if (values.size() >= 3)
        		{
	        		// Parse the fields
            		title = (String)values.get(0);
            		iconPath = (String)values.get(1);
            		url = (String)values.get(2);

        			// Determine if it's a special action
        			if (url.equalsIgnoreCase("action://flush-cache"))
		            {
	        			// Add it as a special action entry
	        	        objects.add(new SettingsItem(SettingsItem.ACTION, iconPath, title, null));
		            }
        			else
        			{
        				// It's a normal URL-based action, so construct the URL for it
	        	        cmd = (url.indexOf("?") > 0 ? "&" : "?");
	        	        url += (cmd +
	        	                "&fmaccount=" + URLEncoder.encode(fmaccount) +
	        	                "&fmapp=" + URLEncoder.encode(fmapp) +
	        	                "&ipad=" + (ipad ? "1" : "0") +
	        	                "&tph=" + URLEncoder.encode(tph) +
	        	                "&email=" + URLEncoder.encode(email)
	    	            );
		
	        	        // Add it as a URL entry
	        	        objects.add(new SettingsItem(SettingsItem.URL, iconPath, title, url));
        			}
        		}
            }
        }
        
        // Done
        return objects;
    }
}
