package com.dalralia.android.common.adl.ui.plugin.search;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.ui.AdlApp;

/**
 * Starts the plugin's click intent. The intent does not depend on which item was clicked.
 */
final class SearchItemClickListener implements AdapterView.OnItemClickListener {
	final SearchPluginActivity activity;

	SearchItemClickListener(SearchPluginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		AdlApp.getInstance().getAdlGroup().getSection(activity.adlScreen);
		activity.adapter.getItem(position);

		// Launch the configured click action
		Intent intent = activity.plugin.getClickIntent();

		// if we have an action, go for it
		if (intent != null) {
			// A null intent means the click does nothing.
			activity.startActivity(intent);
		}
	}
}
