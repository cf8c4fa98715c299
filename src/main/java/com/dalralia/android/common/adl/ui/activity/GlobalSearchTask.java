/*
 * Runs a global search against the search URL configured in the app's ADL group. It then delivers
 * either the raw response text or an error message to the home activity. run stores the response
 * body, and deliverResult reads it back together with any error the task recorded.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.errors.ErrorMessages;
import com.dalralia.android.common.errors.HttpRequests;
import com.dalralia.android.common.errors.HttpStatusException;

import java.net.URLEncoder;

import org.apache.http.util.EntityUtils;

final class GlobalSearchTask extends BackgroundTask {
    final HomeActivity activity;
    private String query;
    private String searchResult;

    public GlobalSearchTask(HomeActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void run() throws Exception {
        String url = AdlApp.getInstance().getAdlGroup().get("global-search-url");
        // The query is URL-encoded and appended directly to the configured URL, so that URL must
        // already end where the query belongs. For example, "red shoes" is appended as
        // "red+shoes".
        searchResult = EntityUtils.toString(HttpRequests.fetchEntity(url + URLEncoder.encode(query)));
    }

    @Override
    public void deliverResult(Activity a) {
        HomeActivity h = (HomeActivity) a;
        if (getError() == null) {
            HomeActivity.showSearchResults(h, query, searchResult);
        } else {
            // For an HTTP 400 the server's reason phrase is shown as is. Every other error gets
            // the generic user message.
            if (getError() instanceof HttpStatusException && ((HttpStatusException) getError()).getStatusCode() == 400) {
                Toast.makeText(h, ((HttpStatusException) getError()).getReasonPhrase(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(h, ErrorMessages.getUserMessage(getError()), Toast.LENGTH_LONG).show();
            }
        }
    }
}
