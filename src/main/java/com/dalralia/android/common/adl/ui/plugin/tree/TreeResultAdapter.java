/*
 * Holds every item a tree plugin loaded and exposes only those matching a text filter to the list.
 * setItems replaces the full source and setFilter replaces the filter. Both rebuild the visible
 * list through applyFilter and then notify the list, so the filter and the items may arrive in
 * either order.
 */
package com.dalralia.android.common.adl.ui.plugin.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;

import java.util.ArrayList;
import java.util.List;

final class TreeResultAdapter extends BaseAdapter {
	final TreePluginActivity activity;

	/**
	 * Null until setItems is first called; until then applyFilter yields an empty list.
	 */
	private List source;
	private List visibleItems;
	private String filter;
	private LayoutInflater inflater;

	public TreeResultAdapter(TreePluginActivity activity, Context context) {
		this.activity = activity;

		inflater = LayoutInflater.from(context);

		visibleItems = new ArrayList();
		// The source is still null here, so this only leaves the visible list empty.
		applyFilter(null);
	}

	@Override
	public final int getCount() {
		return (visibleItems.size());
	}

	@Override
	public final Object getItem(int position) {
		return (visibleItems.get(position));
	}

	@Override
	public final long getItemId(int position) {
		// Positions double as ids, so an item's id changes whenever the filter changes.
		return (position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(LayoutIds.treeResultItem, parent, false);
		}

		TreeItem item = (TreeItem) visibleItems.get(position);

		ImageView appIcon = (ImageView) v.findViewById(ViewIds.itemIcon);
		// -1 means no icon, and a recycled row then has its previous image cleared.
		if (item.getIconResource() != -1) {
			appIcon.setImageResource(item.getIconResource());
		} else {
			appIcon.setImageDrawable(null);
		}

		TextView appTitle = (TextView) v.findViewById(ViewIds.itemTitle);
		appTitle.setText(item.getTitle());

		TextView appKeywords = (TextView) v.findViewById(ViewIds.itemSubtitle);
		appKeywords.setText(item.getSubtitle());

		return v;
	}

	public final String getFilter() {
		return filter;
	}

	public final void setFilter(String filter) {
		this.filter = filter;
		applyFilter(filter);
		notifyDataSetChanged();
	}

	public final void setItems(List items) {
		this.source = items;
		applyFilter(filter);
		notifyDataSetChanged();
	}

	private void applyFilter(String filter) {
		List items = new ArrayList();

		if (source != null) {
			// Matching is a case-insensitive substring test on the trimmed filter: " Ab " becomes
			// "ab" and matches the title "Cabin". A filter of only spaces trims to an empty
			// string, which matches any item with a non-null title or subtitle.
			if (filter != null && filter.length() > 0) {
				filter = filter.trim().toLowerCase();
				for (Object i : source) {
					TreeItem item = (TreeItem) i;
					if (item.getTitle() != null && item.getTitle().toLowerCase().contains(filter)
							|| item.getSubtitle() != null && item.getSubtitle().toLowerCase().contains(filter)) {
						items.add(item);
					}
				}

			} else {
				// A null or empty filter shows every source item, in source order.
				for (Object i : source) {
					items.add(i);
				}
			}
		}

		// A new list is assigned rather than the old one edited, so getCount and getItem switch to
		// the whole new result at once.
		visibleItems = items;
	}
}
