/*
 * Fetches the campaign names for one account in the background and hands them to the
 * account-selection screen. run builds the request from a cached base URL, or a built-in one if
 * none is cached. It takes the keys of the returned JSON object as the names and sorts them.
 * deliverResult then fills the screen's adapter and acts on the count: with none it clears the
 * search, with one it selects that campaign, and with more it hides the error. When the task
 * failed, it shows a user message instead.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Activity;
import android.net.Uri;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;
import com.dalralia.android.common.errors.HttpRequests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class CampaignLoader extends BackgroundTask {

    private String[] campaigns;
    private String account;

    public CampaignLoader(String account) {
        this.account = account;
    }

    @Override
    public final void run() throws Exception {
        String baseUrl = AdlApp.getInstance().getCache().getInfo("DalraliaMobileForceBaseUrl");
        if (baseUrl == null) {
            baseUrl = "http://apps.vendor.example/mobileforce/manager";
        }
        // Uri.encode percent-escapes the account, so characters such as & or spaces can't break
        // the query string.
        String json = EntityUtils.toString(HttpRequests.fetchEntity(baseUrl + "/mobile_get_campaigns.php?account=" +
                Uri.encode(account)));
        JSONObject jsonObj = new JSONObject(json);
        List camps = new ArrayList();
        // Only the keys are kept and their JSON values are ignored; key order is not defined, so
        // the names are sorted next.
        for (Iterator i = jsonObj.keys();i.hasNext();) {
            camps.add(i.next());
        }
        campaigns = (String[])camps.toArray(new String[camps.size()]);
        Arrays.sort(campaigns, new CaseInsensitiveComparator(this));
    }

    @Override
    public void deliverResult(Activity activity) {
        SetAccountAppActivity setAccountactivity = (SetAccountAppActivity)activity;
        if (getError() == null) {
            setAccountactivity.accountAdapter.setItems(campaigns);
            if (campaigns.length == 0) {
                setAccountactivity.clearSearch();
            }
            else if (campaigns.length == 1) {
                setAccountactivity.selectApp(campaigns[0]);
            }
            else {
                setAccountactivity.hideError();
            }
        }
        else {
            setAccountactivity.showError(ErrorMessages.getUserMessage(getError()));
        }
    }
}
