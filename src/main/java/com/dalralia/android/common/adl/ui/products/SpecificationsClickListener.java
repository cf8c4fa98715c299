/*
 * Forwards a click on the specifications button to the detail screen so it opens the
 * specifications page.
 */
package com.dalralia.android.common.adl.ui.products;

import android.view.View;

final class SpecificationsClickListener implements View.OnClickListener {

    final ProductDetailsActivity activity;

    SpecificationsClickListener(ProductDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
    	activity.openSpecifications();
    }

}
