/*
 * Loads a tree plugin's items for the screen's section in run(). deliverResult() then hands them
 * to the activity's adapter, or shows the error message instead.
 */
package com.dalralia.android.common.adl.ui.plugin.tree;

import android.app.Activity;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;

import java.util.List;

final class TreeLoader extends BackgroundTask {
	private TreePlugin plugin;
	private String query;
	private String screenId;
	private List items;

	public TreeLoader(TreePlugin plugin, String query, String screenId) {
		this.plugin = plugin;
        this.query = query;
		this.screenId = screenId;
	}

	@Override
	public final void run() throws Exception {
		AdlSection section = AdlApp.getInstance().getAdlGroup().getSection(screenId);
		items = plugin.getItems(section);
	}

	@Override
    public final void deliverResult(Activity activity) {
		TreePluginActivity realActivity = (TreePluginActivity) activity;

		if (getError() == null) {
			realActivity.showList();
			realActivity.adapter.setItems(items);
		} else {
			realActivity.showError(ErrorMessages.getUserMessage(getError()));
		}

		// The count uses the adapter's current filter, not this loader's query, so a filter typed
		// before loading finished is applied to the new items and counted.
		realActivity.showResultCount(realActivity.adapter.getFilter(), realActivity.adapter.getCount());
	}
}
