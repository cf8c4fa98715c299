/*
 * Handles taps in the data sheet list by getting the tapped entry from the list's adapter and
 * passing its URL and title to the app's URL opener.
 */
package com.dalralia.android.common.adl.ui.products;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.ui.AdlApp;

final class DataSheetClickListener implements AdapterView.OnItemClickListener {

	final DataSheetsActivity activity;

	DataSheetClickListener(DataSheetsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		final Adapter adapter = parent.getAdapter();
		final DataSheet datasheet = (DataSheet)adapter.getItem(position);
		AdlApp.getInstance().openUrlWithSharing(activity, datasheet.getUrl(), datasheet.getTitle(), true);
	}

}
