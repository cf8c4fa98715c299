/*
 * Cancels the dialog given at construction when the bound view is clicked; cancel, unlike dismiss,
 * also runs the dialog's cancel listener if one is set.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that cancels the dialog.
 */
final class PickerCancelListener implements View.OnClickListener {
	private final Dialog dialog;
	final BaseItemListPickerActivity activity;

	PickerCancelListener(final BaseItemListPickerActivity activity, final Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public final void onClick(final View unused) {
		dialog.cancel();
	}
}
