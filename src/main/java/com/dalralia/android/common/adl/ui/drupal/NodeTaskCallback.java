package com.dalralia.android.common.adl.ui.drupal;

/**
 * Implementation of the {@link NodeActionListener} that passes node updates to the list activity.
 */
final class NodeTaskCallback implements NodeActionListener {
	final DrupalNodeListActivity activity;
	
	NodeTaskCallback(DrupalNodeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onNodeUpdated(DrupalNode node) {
		// Passes every update straight to the activity's static updateNode.
		DrupalNodeListActivity.updateNode(activity, node);
	}
	
}
