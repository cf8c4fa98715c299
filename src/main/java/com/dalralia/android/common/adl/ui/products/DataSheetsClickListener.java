/*
 * Forwards a click on the data sheets button to the detail screen, which opens the data sheet
 * list.
 */
package com.dalralia.android.common.adl.ui.products;

import android.view.View;

final class DataSheetsClickListener implements View.OnClickListener {

    final ProductDetailsActivity activity;

    DataSheetsClickListener(final ProductDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
    	activity.openDataSheets();
    }

}
