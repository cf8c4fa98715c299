package com.dalralia.android.common.adl.ui.plugin.search;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.ui.AdlApp;

/**
 * Starts the plugin's click intent for the clicked item.
 */
final class SearchItemClickListener implements AdapterView.OnItemClickListener {
	final SearchPluginActivity activity;

	SearchItemClickListener(SearchPluginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		// Launch the configured click action
		Intent intent = activity.plugin.getClickIntent(AdlApp.getInstance().getAdlGroup().getSection(activity.adlScreen),
				(SearchItem) activity.adapter.getItem(position));

		// if we have an action, go for it
		if (intent != null) {
			// A null intent means the click does nothing.
			activity.startActivity(intent);
		}
	}
}
