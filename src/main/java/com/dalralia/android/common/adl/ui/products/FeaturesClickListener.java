/*
 * Forwards a click on the features button to the detail screen so it opens the features page.
 */
package com.dalralia.android.common.adl.ui.products;

import android.view.View;

final class FeaturesClickListener implements View.OnClickListener {

    final ProductDetailsActivity activity;

    FeaturesClickListener(ProductDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
    	activity.openFeatures();
    }

}
