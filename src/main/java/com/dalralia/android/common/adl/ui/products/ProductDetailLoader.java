/*
 * Loads a product's detail texts and data sheet list in the background and then shows them, or an
 * error, on the detail screen. run makes two requests through the shared JsonClient, one for the
 * detail record and one for the data sheets, and keeps the results in fields. deliverResult hides
 * the loading indicator, then either copies those fields into the activity and enables its
 * buttons, or hides the details and shows a message.
 */
package com.dalralia.android.common.adl.ui.products;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ProductDetailLoader extends BackgroundTask {

    private String overview;
    private String specifications;
    private String features;
    private JSONArray dataSheets;
    private String productCode;

	public ProductDetailLoader(String productCode) {
		this.productCode = productCode;
    }

    @Override
    public final void run() throws JSONException {
    	JSONObject keyValue = new JSONObject();
		keyValue.put("productCode", this.productCode);
        JSONArray productDetailJson = JsonClient.getInstance().fetchJson("productDetailJson", keyValue);
        // Only the first element is used; an empty array makes getJSONObject throw, which ends the
        // task with an error before the data sheet request.
        final JSONObject productDetails = productDetailJson.getJSONObject(0);

        overview = productDetails.optString("OVERVIEW");
        specifications = productDetails.optString("SPECIFICATIONS");
        features = productDetails.optString("FEATURES");

        JSONObject dataSheetKey = new JSONObject();
    	dataSheetKey.put("productCode", this.productCode);
        dataSheets = JsonClient.getInstance().fetchJson("productDataSheetJson", dataSheetKey);
    }

    @Override
    public final void deliverResult(Activity targetActivity) {
        ProductDetailsActivity activity = (ProductDetailsActivity)targetActivity;

        activity.findViewById(ViewIds.loadingIndicator).setVisibility(View.GONE);
        if (getError() == null) {
    		// The fields must be copied before bindButtons, because bindButtons decides each
    		// button's visibility from these activity fields.
    		activity.overview = this.overview; 
    		activity.specifications = this.specifications; 
            activity.features = this.features; 
    		activity.dataSheets = this.dataSheets; 
        	activity.findViewById(ViewIds.detailsContainer).setVisibility(View.VISIBLE);
        	activity.findViewById(ViewIds.errorContainer).setVisibility(View.GONE);

            activity.bindButtons();
        }
        else {
        	final String message;
        	final Throwable ex = getError();
        	// An IOException that is not a connection error, such as a failure status or an
        	// unexpected body from JsonClient, gets a fixed service-down message; other errors go
        	// through the shared message lookup.
        	if (ex instanceof IOException && !ErrorMessages.isConnectionError(getError())) {
        		message = "Service is down.  Please try later.";
        	}
        	else {
        		message = ErrorMessages.getUserMessage(ex);
        	}
        	activity.findViewById(ViewIds.detailsContainer).setVisibility(View.GONE);

            final View errorContainer = activity.findViewById(ViewIds.errorContainer);
            final TextView errorTV = (TextView)activity.findViewById(ViewIds.errorMessage);
            errorContainer.setVisibility(View.VISIBLE);
            errorTV.setText(message);
        }
    }

}
