package com.dalralia.android.common.adl.ui.drupal;

import android.widget.Toast;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;

/** Background task to save a rating to the Drupal service. */
final class RateNodeTask extends NodeTask {
	public RateNodeTask(AdlSection adlScreen, DrupalNode node, String voteValue) {
		super(adlScreen, node, voteValue);
	}

	@Override
	public final void run() {
		DrupalNodeService service = new DrupalNodeService(adlScreen);
		// Update server.
		service.setVote(node, voteValue);
		
		// Add to list that we've already voted so we don't let the user vote again.
		String nids = AdlApp.getInstance().getPrefs().getString("drupalnidsrated", null);
		// The nid is recorded only after setVote succeeds and before votes are reloaded. A failing
		// loadVotes therefore still blocks a second vote.
		if (nids == null || nids.equals("")) {
			nids = node.getNid();
		} else {
			nids += "," + node.getNid();
		}
		AdlApp.getInstance().getPrefs().putString("drupalnidsrated", nids);
		// Reload the node's votes from the server.
		service.loadVotes(node);
	}
	
	@Override
	public final void applyTo(NodeActions actions) {
		// The listener is optional; the toast shows either way.
		if (actions.listener != null) {
			actions.listener.onNodeUpdated(node);
		}
		Toast.makeText(actions.activity, 
		               "Your rating has been accepted.", 
		               Toast.LENGTH_SHORT).show();
	}
}
