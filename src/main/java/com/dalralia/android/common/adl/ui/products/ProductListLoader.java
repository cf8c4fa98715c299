/*
 * Fetches the full product list in the background and hands it to the top products screen's
 * adapter, or replaces the list with an error message if the fetch failed.
 */
package com.dalralia.android.common.adl.ui.products;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;

import java.io.IOException;

import org.json.JSONException;

final class ProductListLoader extends BackgroundTask {

    private Product[] products;

    public ProductListLoader() {
    }

    @Override
    public final void run() throws JSONException {
        products = Product.fetchAll();
    }

    @Override
    public final void deliverResult(Activity targetActivity) {
    	TopProductsActivity activity = (TopProductsActivity)targetActivity;

    	if (getError() == null) {
        	// showLoading makes the list container visible and hides any earlier error before the
        	// items are set.
        	activity.showLoading();
            activity.adapter.setItems(products);
        }
        else {
        	final String message;
        	final Throwable ex = getError();
        	// An IOException that is not a connection error, such as a failure status or an
        	// unexpected reply from JsonClient, shows a fixed service-down text; other errors use
        	// the shared user message.
        	if (ex instanceof IOException && !ErrorMessages.isConnectionError(getError())) {
        		message = "Service is down.  Please try later.";
        	}
        	else {
        		message = ErrorMessages.getUserMessage(ex);
        	}

            activity.findViewById(ViewIds.listContainer).setVisibility(View.GONE);

            final View errorContainer = activity.findViewById(ViewIds.errorContainer);
            final TextView errorTV = (TextView)activity.findViewById(ViewIds.errorMessage);
            errorContainer.setVisibility(View.VISIBLE);
            errorTV.setText(message);
        }
    }

}
