/*
 * Item click handler for the tree list; each click looks up the clicked item in the activity's
 * adapter by position.
 */
package com.dalralia.android.common.adl.ui.plugin.tree;

import android.view.View;
import android.widget.AdapterView;

final class TreeItemClickListener implements AdapterView.OnItemClickListener {
	final TreePluginActivity activity;

	TreeItemClickListener(TreePluginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		activity.adapter.getItem(position);
	}
}
