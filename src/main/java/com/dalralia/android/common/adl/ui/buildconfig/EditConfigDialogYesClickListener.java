package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

/**
 * Sends the dialog's positive choice to handleDialogChoice with true, along with the dialog.
 */
final class EditConfigDialogYesClickListener implements View.OnClickListener {

	EditConfigDialogYesClickListener(EditConfigActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		EditConfigActivity.handleDialogChoice(this.activity, this.dialog, true);
	}

	private final Dialog dialog;
	final EditConfigActivity activity;
}
