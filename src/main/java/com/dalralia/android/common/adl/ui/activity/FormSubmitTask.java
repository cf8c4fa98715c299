/*
 * Submits the values collected by an AutoFormActivity to the form's action URL in the background
 * and reports the outcome back to that activity. run chooses GET or POST from the form's method,
 * ignoring case: GET appends a URL-encoded query to the action URL, and POST sends a UTF-8 form
 * body. Any other method fails the task with an IllegalArgumentException. deliverResult shows the
 * result on success, the reason phrase for a 400 status, or a general user message, and uses the
 * activity's messageView for both errors.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;
import android.view.View;

import com.dalralia.android.common.adl.AdlField;
import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.datatable.ApiException;
import com.dalralia.android.common.errors.ErrorMessages;
import com.dalralia.android.common.errors.HttpRequests;
import com.dalralia.android.common.errors.HttpStatusException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * Sends the form's inputs to its action URL by GET or POST and keeps the response body as text for
 * showResult.
 */
final class FormSubmitTask extends BackgroundTask {
    private Form form;
    private Map values;
    private String result;

    public FormSubmitTask(AutoFormActivity activity, Form form, Map values) {
        super();
        this.activity = activity;
        this.form = form;
        this.values = values;
    }

    @Override
    public final void run() throws ApiException, IOException, ParserConfigurationException, JSONException, SAXException {
        HttpEntity entity;
        if (form.getMethod().equalsIgnoreCase("get")) {
            String url = form.getAction();
            // An action URL that already has a query gets the fields joined with '&'; for example,
            // "x?a=1" becomes "x?a=1&name=v&fm_mobile=...&fm_email=...".
            if (url.indexOf('?') >= 0)
                url = url + '&' + buildQuery();
            else
                url = url + '?' + buildQuery();
            entity = HttpRequests.fetchEntity(url);
        }
        else if (form.getMethod().equalsIgnoreCase("post")) {
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(buildParams(), "UTF-8");
            HttpPost post = new HttpPost(form.getAction());
            post.setEntity(formEntity);
            // Unlike the GET branch, this sends the request through HttpRequests.execute and takes
            // the entity from its response.
            entity = HttpRequests.execute(post).getEntity();
        }
        else
            throw new IllegalArgumentException("Unknkown form method: " + form.getMethod());
        // EntityUtils.toString decodes with the charset from the entity's Content-Type, and falls
        // back to ISO-8859-1 when none is given.
        result = EntityUtils.toString(entity);
    }

    @Override
    public final void deliverResult(Activity activity) {
        AutoFormActivity afa = (AutoFormActivity) activity;
        if (getError() == null)
            AutoFormActivity.showResult(afa, result);
        else if (getError() instanceof HttpStatusException && ((HttpStatusException)getError()).getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
            // For a 400 status, the server's reason phrase is shown as is, so its own wording
            // reaches the user in place of the general error text.
            afa.messageView.setText(((HttpStatusException) getError()).getReasonPhrase());
            afa.messageView.setVisibility(View.VISIBLE); 
        } else {
            afa.messageView.setText(ErrorMessages.getUserMessage(getError()));
            afa.messageView.setVisibility(View.VISIBLE); 
        }
    }

    /**
     * Builds name=value pairs joined by '&', and always ends with fm_mobile and fm_email, even
     * when the form has no inputs. Inputs without a value (header1, header2, info, submit) are left out.
     */
    private String buildQuery() {
        StringBuilder sb = new StringBuilder();
        for (AdlField field : (List<AdlField>) form.getInputs()) {
            // Only names present in the values map are sent; a field whose name is absent adds no
            // pair and no separator.
            if (!values.containsKey(field.getName()))
                continue;
            if (sb.length() > 0)
                sb.append('&');
            sb.append(URLEncoder.encode(field.getName()));
            sb.append('=');
            sb.append(URLEncoder.encode((String)values.get(field.getName())));
        }
        if (sb.length() > 0)
            sb.append('&');
        // Mobile and email come from the app's preferences, with an empty string when unset, so
        // both parameters are always present in the query.
        String mobile = AdlApp.getInstance().getPrefs().getString("mobile", "");
		sb.append("fm_mobile=").append(URLEncoder.encode(mobile));

        String email = AdlApp.getInstance().getPrefs().getString("email", "");
		sb.append("&fm_email=").append(URLEncoder.encode(email));
        return sb.toString();
    }

    private List buildParams() {
        List params = new ArrayList();
        for (AdlField field : (List<AdlField>) form.getInputs())
            params.add(new BasicNameValuePair(field.getName(), (String)values.get(field.getName())));
        return params;
    }

    final AutoFormActivity activity;
}
