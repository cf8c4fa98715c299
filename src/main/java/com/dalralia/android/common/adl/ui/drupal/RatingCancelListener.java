/*
 * Cancels the rating dialog on a click, so no rating task is started and nothing is sent to the
 * server.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.app.Dialog;
import android.view.View;

/** Cancels creating a rating. */
final class RatingCancelListener implements View.OnClickListener {
	final NodeActions owner;
	private final Dialog dialog;
	
	RatingCancelListener(NodeActions owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.cancel();
	}

}
