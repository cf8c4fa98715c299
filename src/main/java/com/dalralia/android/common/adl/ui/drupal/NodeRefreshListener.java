package com.dalralia.android.common.adl.ui.drupal;

import android.view.View;

/** Reloads the nodes when pressed. */
final class NodeRefreshListener implements View.OnClickListener {
	final DrupalNodeListActivity activity; 
	
	NodeRefreshListener(DrupalNodeListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// Clicking causes a reload.
		DrupalNodeListActivity.reloadNodes(activity);
	}

}
