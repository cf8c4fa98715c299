/*
 * Responds to clicks on the clear-search button by calling showSearchResults with a null query,
 * which clears the adapter's query and hides the results summary.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.view.View;

final class ClearSearchListener implements View.OnClickListener
{
	final RssFeedListActivity activity;
	
	/**
	 * CONSTRUCTOR
	 */
	ClearSearchListener(RssFeedListActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * onClick Method
	 */
	@Override public final void onClick(View v)
	{
		activity.showSearchResults(null);
	}
}
