package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that hands the click on to the picker activity.
 */
final class PickerRefreshListener implements View.OnClickListener {
	private final Dialog dialog;
	final BaseItemListPickerActivity activity;

	PickerRefreshListener(final BaseItemListPickerActivity activity, final Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	/**
	 * The dialog stays open after the click. openWeblink receives only the activity.
	 */
	public final void onClick(final View unused) {
		BaseItemListPickerActivity.openWeblink(activity);
	}
}
