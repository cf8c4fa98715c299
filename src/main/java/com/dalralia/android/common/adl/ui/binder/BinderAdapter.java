/*
 * Feeds a list view from two filtered lists as one flat run of rows: a header, the saved items, a
 * separator, then the catalog items. A section with no matches still takes one row, which shows
 * the no-results view. setItems stores both source lists and setFilter stores the text. Both then
 * call applyFilter, which rebuilds the filtered copies and notifies the view, so all position math
 * uses the filtered lists. Every row inflates the same layout, and getView shows only the sub-view
 * that matches the row's type.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.errors.StringUtils;

import java.util.ArrayList;
import java.util.List;

final class BinderAdapter extends BaseAdapter
{
    final BinderListActivity activity;
    private LayoutInflater inflater;
    
    private List savedItems;
    private List catalogItems;
    private List filteredSavedItems;
    private List filteredCatalogItems;
    /**
     * Kept so that setItems can reapply the last filter to new lists.
     */
    private String filterText;
    
    public BinderAdapter(BinderListActivity activity, Context context)
    {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        applyFilter(null);
    }
    
    @Override
    public final int getCount()
    {
        // Each section takes at least one row so an empty one can show its no-results row. For
        // example, 3 saved and 0 catalog items give 1 + 3 + 1 + 1 = 6 rows.
        return 1 + Math.max(filteredSavedItems.size(), 1) + 1 + Math.max(filteredCatalogItems.size(), 1);
    }
    
    // Item types: 1 = header, 2 = saved item, 3 = separator, 4 = catalog item, 5 = no results
    @Override
    public final int getItemViewType(int position)
    {
        int type = -1;
        
        // Trace with 2 saved and 4 catalog items: position 0 is the header, 1 and 2 are saved
        // rows, 3 is the separator, 4 to 7 are catalog rows, and 8 throws.
        int savedSize = Math.max(filteredSavedItems.size(), 1);
        int catalogSize = Math.max(filteredCatalogItems.size(), 1);
        
        if (position < 0)
            throw new ArrayIndexOutOfBoundsException("Index " + position + " must be in range [0.." + getCount() + "].");
        
        if (position == 0)
            type = 1;
        else if (position < 1 + savedSize)
            type = (filteredSavedItems.size() > 0 ? 2 : 5);
        else if (position == 1 + savedSize)
            type = 3;
        else if (position < 1 + savedSize + 1 + catalogSize)
            type = (filteredCatalogItems.size() > 0 ? 4 : 5);
        else
            throw new ArrayIndexOutOfBoundsException("Index " + position + " must be in range [0.." + getCount() + "].");
        
        return type;
    }
    
    @Override
    public final int getViewTypeCount()
    {
        // Types run up to 5 and each type must stay below this count, so 6 covers them with 0
        // unused.
        return 6;
    }
    
    @Override
    public final Object getItem(int position)
    {
        Object result = null;
        
        // Only saved and catalog rows map to an object; header, separator and no-results rows give
        // null.
        int type = getItemViewType(position);
        switch (type)
        {
            case 2:
                // Saved rows start after the header, so position 1 is index 0.
                result = filteredSavedItems.get(position - 1);
                break;
                
            case 4:
                // With 0 saved items the saved section still holds one row, so the first catalog
                // row is position 3 and index 3 - 3 = 0.
                int savedSize = Math.max(filteredSavedItems.size(), 1);
                result = filteredCatalogItems.get(position - (1 + savedSize + 1));
                break;
        }
        
        return result;
    }
    
    @Override
    public final long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public final boolean isEnabled(int position)
    {
        // Only data rows respond to clicks.
        int type = getItemViewType(position);
        return (type == 2 ||
                type == 4);
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // All rows share one layout, so any recycled view can be reused without checking its type.
        if (convertView == null)
        {
            convertView = inflater.inflate(LayoutIds.binderListItem, parent, false);
        }
        
        View header = convertView.findViewById(ViewIds.binderHeader);
        View separator = convertView.findViewById(ViewIds.binderSeparator);
        View binderItem = convertView.findViewById(ViewIds.binderItem);
        View noResultsItem = convertView.findViewById(ViewIds.binderNoResults);
        
        // All four sub-views are hidden first because a recycled row may still show the parts of
        // its previous type.
        header.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);
        binderItem.setVisibility(View.GONE);
        noResultsItem.setVisibility(View.GONE);
        
        int type = getItemViewType(position);
        switch (getItemViewType(position))
        {
            case 2:
            case 4:
                binderItem.setVisibility(View.VISIBLE);
                
                BinderItem item = (BinderItem) getItem(position);
                
                ImageView icon = (ImageView) convertView.findViewById(ViewIds.binderItemIcon);
                // A missing icon uses INVISIBLE rather than GONE, so the icon keeps its space and
                // text stays aligned across rows.
                if (item.icon != null && !item.icon.equals(""))
                {
                    icon.setVisibility(View.VISIBLE);
                    activity.getImageLoader().loadImage(icon, item.icon);
                }
                else
                    icon.setVisibility(View.INVISIBLE);
                
                TextView title = (TextView) convertView.findViewById(ViewIds.binderItemTitle);
                if (item.title != null && !item.title.equals(""))
                {
                    title.setVisibility(View.VISIBLE);
                    title.setText(item.title);
                }
                else
                    title.setVisibility(View.GONE);
                
                TextView detail = (TextView) convertView.findViewById(ViewIds.binderItemDetail);
                if (item.detail != null && !item.detail.equals(""))
                {
                    detail.setVisibility(View.VISIBLE);
                    // Detail text is shown with tags stripped, but filtering matches the raw
                    // detail.
                    detail.setText(StringUtils.stripTags(item.detail));
                }
                else
                    detail.setVisibility(View.GONE);
                
                break;
                
            case 1:
                header.setVisibility(View.VISIBLE);
                break;
                
            case 3:
                separator.setVisibility(View.VISIBLE);
                break;
                
            case 5:
                noResultsItem.setVisibility(View.VISIBLE);
                break;
                
            default:
                Log.w(BinderListActivity.TAG, "Unknown item type: " + type);
                break;
        }
        
        return convertView;
    }
    
    public final void setFilter(String text)
    {
        this.filterText = text;
        applyFilter(text);
    }
    
    public final List<BinderItem> getSavedItems()
    {
        return this.savedItems;
    }
    
    public final List<BinderItem> getCatalogItems()
    {
        return this.catalogItems;
    }
    
    public final void setItems(List savedItems, List catalogItems)
    {
        // The lists are kept as given and read back by the tasks through the getters.
        this.savedItems = savedItems;
        this.catalogItems = catalogItems;
        applyFilter(this.filterText);
    }
    
    private void applyFilter(String text)
    {
        filteredSavedItems = filterItems(savedItems, text);
        filteredCatalogItems = filterItems(catalogItems, text);
        notifyDataSetChanged();
    }
    
    /**
     * Returns a new list. Null items give an empty list, and a null or empty filter copies
     * everything. Otherwise the trimmed, lower-cased filter must occur in the lower-cased title or
     * detail. For example, " Ram " matches the title "RAM Kit", and a filter of only spaces trims
     * to "" and matches every item.
     */
    private static List filterItems(List items, String filterText)
    {
        List result = new ArrayList();
        
        if (items != null)
        {
            if (filterText == null || filterText.length() <= 0)
            {
                for (Object o : items)
                    result.add(o);
            }
            else
            {
                String search = filterText.trim().toLowerCase();
                for (Object item : items)
                {
                    BinderItem binderItem = (BinderItem) item;
                    if ((binderItem.title != null && binderItem.title.toLowerCase().contains(search)) ||
                        (binderItem.detail != null && binderItem.detail.toLowerCase().contains(search)))
                        result.add(item);
                }
            }
        }
        
        return result;
    }
}
