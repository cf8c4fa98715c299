/*
 * Holds a list of strings for a list view and shows only those that contain a filter text, matched
 * case-insensitively after the filter is trimmed. setItems replaces the source array and clears
 * the filter, and setFilter narrows the list; both rebuild visibleItems through applyFilter and
 * then tell the view to refresh. getView shows each visible string in a platform one-line row.
 */
package com.dalralia.android.common.adl.ui.init;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

final class CampaignAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] allItems;
    /**
     * Filtered subset of allItems, kept in source order; every position-based method reads this
     * list, not allItems.
     */
    private List visibleItems = new ArrayList();

    public CampaignAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // allItems is still null here, so the list stays empty until setItems is called.
        applyFilter(null);
    }

    public final int getCount() {
        return visibleItems.size();
    }

    public final Object getItem(int index) {
        return visibleItems.get(index);
    }

    public final long getItemId(int index) {
        // The id is the position in the filtered list, so the same string can get a different id
        // after the filter changes.
        return index;
    }

    public final View getView(int index, View view, ViewGroup viewgroup) {
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_1, viewgroup, false);
        }
        String s = (String)getItem(index);
        ((TextView)view.findViewById(android.R.id.text1)).setText(s);
        return view;
    }

    public final void setItems(String[] arr) {
        allItems = arr;
        applyFilter(null);
        notifyDataSetChanged();
    }

    public final void setFilter(String s) {
        applyFilter(s);
        notifyDataSetChanged();
    }

    private void applyFilter(String s) {
        visibleItems.clear();
        if (allItems != null) {
            if (s == null) {
                s = "";
            }
            // A null or blank filter becomes the empty string, which every item contains, so all
            // items show. Example: the filter " SU " becomes "su", which keeps "Summer" and drops
            // "Spring".
            s = s.trim().toLowerCase();
            String[] arr = allItems;
            int i = arr.length;
            for (int j = 0;j < i;j++) {
                String s1 = arr[j];
                if (s1.toLowerCase().contains(s)) {
                    visibleItems.add(s1);
                }
            }

        }
    }
}
