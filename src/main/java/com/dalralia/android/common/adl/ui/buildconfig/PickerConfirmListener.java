package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that passes the dialog to the picker activity and then dismisses the dialog.
 */
final class PickerConfirmListener implements View.OnClickListener {
	private final Dialog dialog;
	final BaseItemListPickerActivity activity;

	PickerConfirmListener(final BaseItemListPickerActivity activity, final Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public final void onClick(final View unused) {
		// The handler runs while the dialog is still showing. If it throws, the dialog is not
		// dismissed.
		BaseItemListPickerActivity.confirmItem(activity, dialog);
		dialog.dismiss();
	}

}
