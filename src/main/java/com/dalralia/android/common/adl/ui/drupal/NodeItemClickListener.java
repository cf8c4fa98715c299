/*
 * Turns a tap on a node row into a request to show that row's context menu, so a plain click opens
 * the node's action choices.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.view.View;
import android.widget.AdapterView;

/** Shows the context menu for a clicked node row. */
final class NodeItemClickListener implements AdapterView.OnItemClickListener {
	final DrupalNodeListActivity activity;
	
	NodeItemClickListener(DrupalNodeListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
		adapterView.showContextMenuForChild(view);
	}
}
