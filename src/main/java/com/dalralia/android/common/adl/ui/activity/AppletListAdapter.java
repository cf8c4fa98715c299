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
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.errors.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the applets offered by SetAppletActivity. visibleItems is either the same list object as
 * items (no filter) or a new filtered list; items is not changed after loading.
 */
final class AppletListAdapter extends BaseAdapter
{
    final SetAppletActivity activity;

    private LayoutInflater inflater;
    private boolean noDescriptions;
    private List items;
    private List visibleItems;

    //
    // Constructor
    //

    public AppletListAdapter(SetAppletActivity activity, Context context, String appletList)
    {
        // loadApplets must run before filterItems, which reads items and sets visibleItems;
        // getCount needs visibleItems to be non-null.
        this.activity = activity;

        // Save the inflater
        this.inflater = LayoutInflater.from(context);

        // Record the list of all applets
        loadApplets(appletList);

        // Build the filtered list of all applets currently visible
        filterItems(null);
    }

    //
    // Public Methods
    //

    @Override
    public final int getCount()
    {
        return visibleItems.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return visibleItems.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        // Ids are positions in the visible list, so the same applet gets a different id whenever
        // the filter changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        ImageView image;
        TextView text;
        AppletEntry item;
        String title;
        String description;
        String imageUrl;

        if (convertView == null)
        {
            view = inflater.inflate(LayoutIds.appletListItem, null);
        }
        else
        {
            view = convertView;
        }

        // Get the specified item
        item = (AppletEntry)visibleItems.get(position);

        // If no ADL is specified, use applet data; otherwise, use ADL data
        if (item.getAdl() == null)
        {
            // Set applet data
            title = item.getApplet().getName();
            // Applet rows get an image and a description only when a portrait screens URL is set
            // and non-empty.
            if (item.getApplet().getScreensUrlPortrait() != null &&
                !item.getApplet().getScreensUrlPortrait().equals("")
            )
            {
                imageUrl = item.getApplet().getScreensUrlPortrait();
                description = item.getApplet().get("applet-description");
            }
            else
            {
                imageUrl = null;
                description = null;
            }
        }
        else
        {
            // Set ADL data
            title = item.getAdl().getName();
            // ADL rows never show a description, and an empty icon value counts as no icon.
            if (item.getAdl().getIconPortrait() != null && !item.getAdl().getIconPortrait().equals(""))
                imageUrl = item.getAdl().getIconPortrait();
            else
                imageUrl = null;
            description = null;
        }

        // Set item text
        text = (TextView)view.findViewById(ViewIds.title);
        text.setText(title);

        // Set item image
        image = (ImageView)view.findViewById(ViewIds.icon);
        // When no visible applet has a portrait screens URL, noDescriptions hides the image on
        // every row, even rows that have an image URL.
        if (!noDescriptions && imageUrl != null)
        {
            image.setVisibility(View.VISIBLE);
            activity.getImageLoader().loadImage(image, imageUrl);
        }
        else
            image.setVisibility(View.GONE);

        // Set applet description
        text = (TextView)view.findViewById(ViewIds.description);
        if (description != null)
        {
            text.setVisibility(View.VISIBLE);
            text.setText(description);
        }
        else
            text.setVisibility(View.GONE);

        // Done
        return view;
    }

    public final void setFilter(String filter)
    {
        // Construct a new filter from the specified search value
        filterItems(filter);

        // Notify any listeners that the data set has changed
        notifyDataSetChanged();
    }

    //
    // Private Methods
    //

    private void loadApplets(String appletList)
    {
        // appletList holds entries separated by "|", each "shortName;screenId" with the screen
        // part optional. Example: "news;main|weather" gives a news entry with screen "main" and a
        // weather entry with no screen.
        List defApplets;
        List fields;
        Applet applet;
        AdlSection screen;
        String field;
        String hide;
        String appletName;
        String screenId;

        // Get the applet definitions list from ADL
        defApplets = AdlApp.getInstance().getAdlDefinition().getApplets();

        // Initialize the list of all applets
        items = new ArrayList();

        // If a specific list of applets and screens was specified, use that
        if (appletList != null)
        {
            // For each applet specification
            for (String fullSpec : (List<String>)StringUtils.split(appletList, "|", true))
            {
                // Split the specification into fields
                fields = StringUtils.split(fullSpec, ";", true);

                // Parse the fields from the spec
                appletName = (String)fields.get(0);

                // Search the ADL definition for the requested applet
                applet = null;
                // The first applet with a matching short name is used. Names that match nothing
                // are skipped without notice, and a repeated name adds a repeated entry.
                for (Applet defApplet : (List<Applet>)defApplets)
                {
                    if (defApplet.getShortName().equals(appletName))
                    {
                        applet = defApplet;
                        break;
                    }
                }

                // If the applet was found, add it and any requested screen to the applet list
                if (applet != null)
                {
                    if (fields.size() > 1)
                    {
                        screenId = (String)fields.get(1);
                        screen = applet.getScreenById(screenId);
                    }
                    else
                    {
                        screen = null;
                    }

                    items.add(new AppletEntry(applet, screen));
                }
            }
        }
        else
        {
            // Add all applets not hidden from view to the list
            for (Applet defApplet : (List<Applet>)defApplets)
            {
                // Determine if the applet is hidden from the list
                field = defApplet.get("hideappletlist");
                // Only the exact value "1" hides an applet; a missing or different value keeps it.
                // An explicit appletList ignores this flag entirely.
                hide = field != null && field.equals("1") ? "1" : "0";

                // Add the applet to the list if it is not hidden from view
                if (!(hide.equals("1")))
                    items.add(new AppletEntry(defApplet, null));
            }
        }
    }

    /**
     * Matching is a case-insensitive substring test on the applet's screens title, which for ADL
     * rows is not the title shown. A null or empty filter restores the full list.
     */
    private void filterItems(String filter) {
        List searchItems;
        String searchString;
        String title;

        // If a filter is specified
        if (filter != null && !filter.equals(""))
        {
            // Initialize the search list
            searchItems = new ArrayList();

            // Add all items that match the filter
            searchString = filter.toLowerCase();
            for (AppletEntry item : (List<AppletEntry>)items)
            {
                title = item.getApplet().getName().toLowerCase();
                if (title.contains(searchString))
                {
                    searchItems.add(item);
                }
            }
            // Make the filtered list available
            visibleItems = searchItems;
        }
        else
        {
            // Reset the visible items list to our main data
            visibleItems = items;
        }

        // Determine if any applets in the list have descriptions; if not, hide the icons
        noDescriptions = !hasAnyDescription();
    }

    /**
     * Scans only the visible list, so filtering can turn row images on or off. It tests the same
     * portrait URL condition that getView uses for applet rows.
     */
    private boolean hasAnyDescription()
    {
        boolean hasDescription;
        AppletEntry item;

        // Look for any applet description
        hasDescription = false;
        for (int i = 0; i < getCount(); i++)
        {
            item = (AppletEntry)getItem(i);
            if (item.getApplet().getScreensUrlPortrait() != null &&
                !item.getApplet().getScreensUrlPortrait().equals(""))
            {
                hasDescription = true;
                break;
            }
        }

        // Done
        return hasDescription;
    }
}
