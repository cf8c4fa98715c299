package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

/**
 * Sends the dialog's negative choice to handleDialogChoice with false, along with the dialog.
 */
final class EditConfigDialogNoClickListener implements View.OnClickListener {

	EditConfigDialogNoClickListener(EditConfigActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		EditConfigActivity.handleDialogChoice(this.activity, this.dialog, false);
	}

	private final Dialog dialog;
	final EditConfigActivity activity;
}
