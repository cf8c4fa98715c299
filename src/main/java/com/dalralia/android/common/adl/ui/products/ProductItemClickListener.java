/*
 * Handles taps on the product list. A real product with a screen id opens that content screen; any
 * other real product opens the product detail screen with its fields as extras. Error placeholder
 * rows do nothing, and any exception is shown through the activity's delegate.
 */
package com.dalralia.android.common.adl.ui.products;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.ui.AdlApp;

final class ProductItemClickListener implements AdapterView.OnItemClickListener {

    final TopProductsActivity activity;

    ProductItemClickListener(TopProductsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
        Product item = (Product)parent.getItemAtPosition(position);
        try {
            // Error placeholders carry only a message, so tapping them does nothing.
            if (!item.isError()) {
                if (item.getScreenId() != null && !item.getScreenId().equals("")) {
                    // If there is a ScreenID, open the content screen.
	            	AdlApp.getInstance().openScreenById(activity, item.getScreenId());
                }
                else {
                	// Otherwise, open product details screen.
	                final Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(ProductDetailsActivity.class));
	                // Null checks skip fields the product lacks; ProductDetailsActivity treats
	                // null and empty values the same way.
	                if (item.getImageUrl() != null)
		                intent.putExtra("imageUrl", item.getImageUrl());
	                if (item.getWebName() != null)
	                    intent.putExtra("webName", item.getWebName());
	                if (item.getDescr() != null)
	                    intent.putExtra("descr", item.getDescr());
	                if (item.getCode() != null)
		                intent.putExtra("code", item.getCode());
	                if (item.getCategory() != null)
		                intent.putExtra("category", item.getCategory());
	                activity.startActivity(intent);
                }
            }
        } 
        catch (Exception e) {
            activity.delegate.showError(e);
        }
    }

}
