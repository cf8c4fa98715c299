/*
 * Clear-search button handler: each click resets the tree activity's filter to null, listing every
 * loaded item again.
 */
package com.dalralia.android.common.adl.ui.plugin.tree;

import android.view.View;

final class TreeButtonListener implements View.OnClickListener {
	final TreePluginActivity activity;

	TreeButtonListener(TreePluginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.search(null);
	}
}
