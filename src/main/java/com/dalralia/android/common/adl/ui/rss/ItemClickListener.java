/*
 * Handles taps on the feed list according to the row's view type. A type 1 row opens its feed item
 * directly in view-only mode and otherwise shows that row's context menu. A type 2 row asks the
 * adapter for the next page, and any other type only logs a warning. It reads the activity's
 * adapter, actions and viewOnly fields directly.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.feed.FeedItem;

final class ItemClickListener implements AdapterView.OnItemClickListener
{
	final RssFeedListActivity activity;

	/**
	 * CONSTRUCTOR
	 */
	ItemClickListener(RssFeedListActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * onItemClick Method
	 */
	@Override public final void onItemClick(AdapterView adapterView, View view, int position, long id)
	{
		switch(activity.adapter.getItemViewType(position))
        {
        case 1:
        	if (activity.viewOnly)
			{
				FeedItem feed = ((RssFeedRow)activity.adapter.getItem(position)).getFeed();
        		activity.actions.open(feed);
			}
			else
				adapterView.showContextMenuForChild(view);
            break;
        case 2:
        	activity.adapter.nextPage();
            break;
        default:
        	Log.w(RssFeedListActivity.TAG, "Unknown item type: " + activity.adapter.getItemViewType(position));
            break;
        }
	}
}
