/*
 * Runs a plugin search and puts its outcome into the search activity. run() asks the plugin for
 * results for the stored query and the screen's section. deliverResult() then clears the adapter,
 * records the query, and either adds each result or shows the error, before updating the count
 * line.
 */
package com.dalralia.android.common.adl.ui.plugin.search;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;

import java.util.List;

final class SearchLoader extends BackgroundTask {
	private SearchPlugin plugin;
	private String query;
	private String screenId;
	private List results;

	public SearchLoader(SearchPlugin plugin, String query, String screenId) {
		this.plugin = plugin;
        this.query = query;
		this.screenId = screenId;
	}

	@Override
	public final void run() {
		results = plugin.getResults(AdlApp.getInstance().getAdlGroup().getSection(screenId), query);
	}

	@Override
    public final void deliverResult(Activity activity) {
		SearchPluginActivity realActivity = (SearchPluginActivity) activity;

		realActivity.adapter.clear();
		// The query is recorded even on error, so search() treats it as current and will not
		// reload it.
		realActivity.adapter.setQuery(query);

		if (getError() == null) {
			realActivity.showList();
			for (Object result : results) {
				realActivity.adapter.add((SearchItem) result);
			}
		} else {
			realActivity.showError(ErrorMessages.getUserMessage(getError()));
		}

		realActivity.showResultCount(query, realActivity.adapter.getCount());
	}
}
