package com.dalralia.android.common.adl.ui.drupal;

import android.app.Dialog;
import android.view.View;
import android.widget.RatingBar;

import com.dalralia.android.common.ViewIds;

/** Saves a rating. */
final class RatingSaveListener implements View.OnClickListener {
	final NodeActions owner;
	private final Dialog dialog;
	
	RatingSaveListener(NodeActions owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		RatingBar ratingBar = (RatingBar) dialog.findViewById(ViewIds.ratingBar);
		float rating = ratingBar.getRating();
		// Convert the star rating to a percentage (20 per star).  Adding 0.5 before dropping the 
		// fractional part has the effect of rounding floats to an integer.
		int ratingPercent = (int) (20.0f * rating + 0.5);
		// The vote is sent as a decimal string. For example, 3.5 stars gives 70.5, which is
		// truncated to "70".
		String vote = "" + ratingPercent;
		// The task reads owner.currentNode, which still holds the node the dialog was opened for.
		dialog.dismiss();
		// Launch background task to post this rating.
		owner.startTask(new RateNodeTask(owner.adlScreen, owner.currentNode, vote), "Saving");
	}

}
