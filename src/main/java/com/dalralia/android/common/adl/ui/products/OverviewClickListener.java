/*
 * Forwards a click on the overview button to the detail screen so it opens the overview page.
 */
package com.dalralia.android.common.adl.ui.products;

import android.view.View;

final class OverviewClickListener implements View.OnClickListener {

    final ProductDetailsActivity activity;

    OverviewClickListener(ProductDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
    	activity.openOverview();
    }

}
