/*
 * Array adapter that renders SearchItem rows and remembers which query produced its current
 * contents. SearchLoader sets that query and fills the rows, and SearchPluginActivity.search
 * compares against it to skip repeated searches.
 */
package com.dalralia.android.common.adl.ui.plugin.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;

final class SearchResultAdapter extends ArrayAdapter {
	/**
	 * Null until the first load is delivered.
	 */
	private String query = null;
	final SearchPluginActivity activity;

	public SearchResultAdapter(SearchPluginActivity activity, Context context) {
		// we display an array of objects, with a custom view
		super(context, LayoutIds.searchResultItem, ViewIds.itemTitle);
		this.activity = activity;
	}

	public final String getQuery() {
		return query;
	}

	public final void setQuery(String query) {
		this.query = query;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so every field is rewritten below, including clearing the
		// icon, to keep an earlier item's data from showing.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(LayoutIds.searchResultItem, parent, false);
		}

		SearchItem item = (SearchItem) getItem(position);

		ImageView appIcon = (ImageView) v.findViewById(ViewIds.itemIcon);
		// -1 means no icon resource, so the URL is loaded through the UI model instead. With
		// neither, the image view is cleared.
		if (item.getIconResource() != -1) {
			appIcon.setImageResource(item.getIconResource());
		} else if (item.getIconUrl() != null) {
			activity.getImageLoader().loadImage(appIcon, item.getIconUrl());
		} else {
			appIcon.setImageDrawable(null);
		}

		TextView appTitle = (TextView) v.findViewById(ViewIds.itemTitle);
		appTitle.setText(item.getTitle());

		TextView appKeywords = (TextView) v.findViewById(ViewIds.itemSubtitle);
		appKeywords.setText(item.getSubtitle());

		return v;
	}
}
