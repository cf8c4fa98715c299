/*
 * Background task that reports one more page view for a node to the server, then opens the node;
 * since networkFailed is set, a missing network still lets the node open.
 */
package com.dalralia.android.common.adl.ui.drupal;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;

/** Opens some content. */
final class OpenNodeTask extends NodeTask {
	private boolean finishAfter;
	
	
    public OpenNodeTask(AdlSection adlScreen, DrupalNode node, boolean finishAfter) {
		super(adlScreen, node, null);
		// Attempt to launch the node even if there is no network access.
		this.networkFailed = true;
		this.finishAfter = finishAfter;
	}
    
    
    @Override
    public final void run() {
		// Increment page views
		DrupalNodeService service = new DrupalNodeService(adlScreen);
		service.incrementPageViews(node);
	}
    
    @Override
    public final void applyTo(NodeActions actions) {
    	if (actions.listener != null) {
    		actions.listener.onNodeUpdated(node);
    	}
		// The body holds the node's link; the listener hears first so the list can show the new
		// page-view count.
		AdlApp.getInstance().openUrl(actions.activity, node.getBody(), node.getTitle());
		if (finishAfter) {
			actions.activity.finish();
		}
    }

}
