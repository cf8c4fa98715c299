/*
 * Sends an access request to the service URL in the ADL group's request-access-service entry. The
 * request carries the group's name and short name plus the user's email, mobile number and user
 * name as query parameters. run parses the reply as a JSON object. deliverResult passes that
 * object to the home activity, or shows the generic user message for the error.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.errors.ErrorMessages;
import com.dalralia.android.common.errors.HttpRequests;

import java.net.URLEncoder;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class RequestAccessTask extends BackgroundTask {
    private JSONObject response;

    public RequestAccessTask() {
    }

    @Override
    public void run() throws Exception {
        String serviceUrl = AdlApp.getInstance().getAdlGroup().get("request-access-service");

        // Each value is URL-encoded. Missing email or mobile preferences and a missing user name
        // are sent as empty strings.
        String responseText = EntityUtils.toString(HttpRequests.fetchEntity(serviceUrl + "?appletName="
                + URLEncoder.encode(AdlApp.getInstance().getAdlGroup().getName()) + "&appletShortName="
                + URLEncoder.encode(AdlApp.getInstance().getAdlGroup().getShortName()) + "&email="
                + URLEncoder.encode(AdlApp.getInstance().getPrefs().getString("email", "")) + "&phone="
                + URLEncoder.encode(AdlApp.getInstance().getPrefs().getString("mobile", "")) + "&fullName="
                + URLEncoder.encode(AdlApp.getInstance().getUserData().getUserName() == null ? "" : AdlApp.getInstance().getUserData().getUserName())));

        // A reply that is not a JSON object makes this constructor throw a JSONException, so run
        // ends without setting response.
        response = new JSONObject(responseText);
    }

    @Override
    public void deliverResult(Activity a) {
        // The activity is cast to HomeActivity, so this task must be delivered to one.
        HomeActivity h = (HomeActivity) a;
        if (getError() == null) {
            HomeActivity.showRequestAccessResponse(h, response);
        } else {
            Toast.makeText(h, ErrorMessages.getUserMessage(getError()), Toast.LENGTH_LONG).show();
        }
    }
}
