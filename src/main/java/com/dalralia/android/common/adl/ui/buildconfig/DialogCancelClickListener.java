/*
 * Cancels the dialog given at construction when its view is clicked; `Dialog.cancel` runs any
 * cancel listener on that dialog and then dismisses it.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

final class DialogCancelClickListener implements View.OnClickListener {

	DialogCancelClickListener(EditConfigActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		this.dialog.cancel();
	}

	private final Dialog dialog;
	final EditConfigActivity activity;
}
