/*
 * Dialog button handler that cancels the current dialog and then asks the activity to show its
 * managed dialog with id 1.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

final class EditConfigShowDialogClickListener implements
		DialogInterface.OnClickListener {

	EditConfigShowDialogClickListener(EditConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		this.activity.showDialog(1);
	}

	final EditConfigActivity activity;
}
