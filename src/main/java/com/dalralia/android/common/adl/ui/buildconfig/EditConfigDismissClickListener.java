/*
 * Dialog button handler that first dismisses the dialog and then asks `EditConfigActivity` to save
 * its configuration, whichever button was pressed.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

final class EditConfigDismissClickListener implements DialogInterface.OnClickListener {

	EditConfigDismissClickListener(EditConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
		this.activity.saveConfig();
	}
	
	final EditConfigActivity activity;
}
