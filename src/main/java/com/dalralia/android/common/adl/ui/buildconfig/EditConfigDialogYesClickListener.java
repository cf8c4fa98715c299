package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

/**
 * Save & Quote button of the save dialog: submits the dialog and quotes once saved.
 */
final class EditConfigDialogYesClickListener implements View.OnClickListener {

	EditConfigDialogYesClickListener(EditConfigActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		this.activity.submitSaveDialog(this.dialog, true);
	}

	private final Dialog dialog;
	final EditConfigActivity activity;
}
