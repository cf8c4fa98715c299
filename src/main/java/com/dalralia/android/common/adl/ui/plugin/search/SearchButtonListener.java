/*
 * Clear-search button handler: each click asks the activity to search with a null query, which
 * reloads only when a query is currently set.
 */
package com.dalralia.android.common.adl.ui.plugin.search;

import android.view.View;

final class SearchButtonListener implements View.OnClickListener {
	final SearchPluginActivity activity;

	SearchButtonListener(SearchPluginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.search(null);
	}
}
