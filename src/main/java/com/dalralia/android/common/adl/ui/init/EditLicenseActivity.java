/*
 * Shows the license prompt with up to four choices, whose labels and visibility come from the
 * definition's "lic." settings: continue without a license, enter a code in a dialog, request a
 * license on a web page, or quit. The paths that continue hand off to InitActivity with their own
 * op code, 2008 after the request page returns and 2009 from goToInit, and pass on the incoming
 * flush flag. A code entered in dialog 1 is checked through dispatchAction with a
 * LicenseCheckCallback. The static access methods and goToInit are the actions the button and
 * dialog listeners run.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;

import java.net.URLEncoder;

public class EditLicenseActivity extends AdlActivity {

    private TextView errorView;
    /**
     * Removed from the handler in onPause, so it does not run after the screen leaves the
     * foreground.
     */
    private Runnable pendingAction;
    private boolean flushRequested;
    /**
     * Created with the activity, so it posts to the thread that built the activity.
     */
    private final Handler handler = new Handler();

    @Override
    public final int getLayoutId() {
        return LayoutIds.edit_license;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = this.getIntent();
        this.flushRequested = i.getBooleanExtra("flush", false);
        this.errorView = (TextView) this.findViewById(ViewIds.error);
        // Restores a saved error; on a fresh start showError clears and hides the error view.
        if (savedInstanceState != null) {
            this.showError((String) savedInstanceState.getCharSequence("error"));
        } else {
            this.showError("");
        }

        TextView messageView = (TextView) this.findViewById(ViewIds.message);
        String licMsg = AdlApp.getInstance().getAdlDefinition().get("lic.dialog.needsLicense");
        // Each custom label is applied only when its setting is non-empty; otherwise the layout's
        // text stays.
        if (licMsg != null && !licMsg.equals("")) {
            messageView.setText(licMsg);
        }

        Button noLicenseButton = (Button) this.findViewById(ViewIds.no_license_button);
        String noLicInvite = AdlApp.getInstance().getAdlDefinition().get("lic.dialog.noLicenseButton");
        String licenseRequired = AdlApp.getInstance().getAdlDefinition().get("lic.required");
        // The no-license button is hidden only when "lic.required" is exactly "1".
        noLicenseButton.setVisibility(licenseRequired != null && licenseRequired.equals("1") ? View.GONE : View.VISIBLE);
        noLicenseButton.setOnClickListener(new EditLicenseSubmitListener(this));
        if (noLicInvite != null && !noLicInvite.equals("")) {
            noLicenseButton.setText(noLicInvite);
        }

        Button useCodeButton = (Button) this.findViewById(ViewIds.use_code_button);
        String useCodeInvite = AdlApp.getInstance().getAdlDefinition().get("lic.dialog.useCodeButton");
        String acceptCode = AdlApp.getInstance().getAdlDefinition().get("lic.acceptCode");
        // The code button is shown only when "lic.acceptCode" is exactly "1".
        useCodeButton.setVisibility(acceptCode != null && acceptCode.equals("1") ? View.VISIBLE : View.GONE);
        useCodeButton.setOnClickListener(new EditLicenseSecondClickListener(this));
        if (useCodeInvite != null && !useCodeInvite.equals("")) {
            useCodeButton.setText(useCodeInvite);
        }

        Button requestButton = (Button) this.findViewById(ViewIds.request_license_button);
        String requestInvite = AdlApp.getInstance().getAdlDefinition().get("lic.dialog.requestLicenseButton");
        String requestUrl = AdlApp.getInstance().getAdlDefinition().get("lic.requestUrl");
        // The request button needs a non-empty "lic.requestUrl", which access$300 builds its link
        // from.
        requestButton.setVisibility(requestUrl != null && !requestUrl.equals("") ? View.VISIBLE : View.GONE);
        requestButton.setOnClickListener(new EditLicenseThirdClickListener(this));
        if (requestInvite != null && !requestInvite.equals("")) {
            requestButton.setText(requestInvite);
        }

        Button quitButton = (Button) this.findViewById(ViewIds.quit_button);
        String quitInvite = AdlApp.getInstance().getAdlDefinition().get("lic.dialog.quitButton");
        quitButton.setOnClickListener(new EditLicenseFinishListener(this));
        if (quitInvite != null && !quitInvite.equals("")) {
            quitButton.setText(quitInvite);
        }

    }

    @Override
    protected void onPause() {
        if (this.pendingAction != null) {
            this.handler.removeCallbacks(this.pendingAction);
        }

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("error", this.errorView.getText());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Dialog 1 is the code entry dialog, built here once; onPrepareDialog resets it each
            // time it is shown.
            case 1:
                dialog = new Dialog(this);
                dialog.setContentView(LayoutIds.license_code_dialog);
                String codeInvite = AdlApp.getInstance().getAdlDefinition().get("lic.dialog.useCodeButton");
                dialog.setTitle(codeInvite != null && !codeInvite.equals("") ? codeInvite : "Enter a License Code");
                Button submitButton = (Button) dialog.findViewById(ViewIds.submit_button);
                submitButton.setOnClickListener(new EditLicenseDialogOkListener(this, dialog));

                Button cancelButton = (Button) dialog.findViewById(ViewIds.cancel_button);
                cancelButton.setOnClickListener(new EditLicenseDialogCancelListener(this, dialog));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 1:
                // Clears any earlier error so that a reopened dialog starts clean.
                TextView dialogError = (TextView) dialog.findViewById(ViewIds.error);
                dialogError.setText("");
                dialogError.setVisibility(View.GONE);
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Any result from the request page, including a cancel, continues to init with op
            // 2008.
            case 1:
                Intent initIntent = new Intent(this, AdlApp.getInstance().getActivityClass(InitActivity.class));
                initIntent.putExtra("op", 2008);
                initIntent.putExtra("flush", this.flushRequested);
                this.startActivity(initIntent);
                this.finish();
            default:
        }
    }

    /**
     * Shows the code entry dialog set up in onCreateDialog.
     */
    static void access$200(EditLicenseActivity activity) {
        activity.showDialog(1);
    }

    static void access$300(EditLicenseActivity activity) {
        String requestUrl = AdlApp.getInstance().getAdlDefinition().get("lic.requestUrl");
        String account = AdlApp.getInstance().getAdlDefinition().get("fmaccount");
        String app = AdlApp.getInstance().getAdlDefinition().get("fmapp");
        String user = AdlApp.getInstance().getPrefs().getString("mobile", "");
        // Adds acc, app and usr as encoded parameters, using "&" when the URL already has a "?"
        // and "?" otherwise. For example, a URL ending "r?x=1" becomes "r?x=1&acc=…". The user
        // defaults to "" when no mobile number is stored.
        String url = new StringBuilder(String.valueOf(requestUrl)).append(requestUrl.indexOf('?') >= 0 ? '&' : '?').append("acc=")
                .append(URLEncoder.encode(account)).append("&app=").append(URLEncoder.encode(app)).append("&usr=")
                .append(URLEncoder.encode(user)).toString();
        String requestInvite = AdlApp.getInstance().getAdlDefinition().get("lic.dialog.requestLicenseButton");
        AdlApp.getInstance();
        // Request code 1 brings the user back through onActivityResult
        AdlApp.openWebPageForResult(activity, url, requestInvite == null ? "Request a License" : requestInvite, false, 1);
    }

    /**
     * Continues to init with op 2009, passing on the incoming flush flag.
     */
    final void goToInit() {
        Intent intent = new Intent(this, AdlApp.getInstance().getActivityClass(InitActivity.class));
        intent.putExtra("op", 2009);
        intent.putExtra("flush", this.flushRequested);
        this.startActivity(intent);
        this.finish();
    }

    static void access$600(EditLicenseActivity activity, Dialog dialog) {
        TextView dialogError = (TextView) dialog.findViewById(ViewIds.error);
        String code = ((EditText) dialog.findViewById(ViewIds.license_code)).getText().toString().trim();
        // A code that is empty after trimming keeps the dialog open with an error. Otherwise the
        // dialog closes and the code is checked with the text "Registering License".
        if (code.equals("")) {
            dialogError.setText("You must provide a license code.");
            dialogError.setVisibility(View.VISIBLE);
        } else {
            dialogError.setText("");
            dialogError.setVisibility(View.GONE);
            dialog.dismiss();
            activity.dispatchAction(new LicenseCheckCallback(code), "Registering License");
        }
    }

    /**
     * Null or empty text hides the error view, and anything else shows it. onSaveInstanceState
     * saves the text so it survives recreation.
     */
    final void showError(String msg) {
        if (msg != null && !msg.equals("")) {
            this.errorView.setText(msg);
            this.errorView.setVisibility(View.VISIBLE);
        } else {
            this.errorView.setText("");
            this.errorView.setVisibility(View.GONE);
        }

    }
}
