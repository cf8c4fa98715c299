package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

/**
 * Save button of the save dialog: submits the dialog without a quote afterwards.
 */
final class EditConfigDialogNoClickListener implements View.OnClickListener {

	EditConfigDialogNoClickListener(EditConfigActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		this.activity.submitSaveDialog(this.dialog, false);
	}

	private final Dialog dialog;
	final EditConfigActivity activity;
}
