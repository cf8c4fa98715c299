package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that notifies the picker activity and then dismisses the dialog.
 */
final class PickerCloseListener implements View.OnClickListener {
	private final Dialog dialog;
	final BaseItemListPickerActivity activity;

	PickerCloseListener(final BaseItemListPickerActivity activity, final Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public final void onClick(final View unused) {
		// The activity is notified first. If the handler throws, the dialog is not dismissed.
		BaseItemListPickerActivity.removeItem(activity);
		dialog.dismiss();
	}
}
