/*
 * Shows the login screen: a background and banner from the current screen group, a status message,
 * a form built from the definition's login inputs, and buttons for login, sign-up, password reset
 * and changing the account. The static methods are the actions the button listeners call. A valid
 * login saves the form defaults and hands off to InitActivity with op 2005. The incoming flush
 * flag is passed on and also set when any field value changed. When authType is "native", the
 * screen at once starts a plugin's intent and continues from its result.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlField;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.AdlManager;
import com.dalralia.android.common.adl.ui.ActionIntentSource;
import com.dalralia.android.common.adl.ui.OrientationLabels;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.form.InputForm;

import java.util.ArrayList;
import java.util.List;

public class EditCredentialsActivity extends AdlActivity {

    TextView messageView;
    /**
     * Read from the incoming "flush" extra; submitLogin combines it with whether any field
     * changed.
     */
    boolean flushRequested;
    InputForm loginForm;

    @Override
    public final int getLayoutId() {
        return LayoutIds.edit_credentials;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = this.getIntent();
        this.flushRequested = i.getBooleanExtra("flush", false);
        boolean authFailed = i.getBooleanExtra("authenticationFailed", false);
        // Falls back to the default screen group when no group is loaded, so the lookups below
        // always have a definition.
        Applet definition = AdlApp.getInstance().getAdlGroup();
        if (definition == null) {
            definition = AdlApp.getInstance().getDefaultScreenGroup();
        }

        View labelView = this.findViewById(ViewIds.background);
        // Picks the landscape or portrait URL for the current orientation; with none, no
        // background is loaded.
        String bg = OrientationLabels.chooseLabel(this, definition.getUrlLandscape(), definition.getUrlPortrait());
        if (bg != null) {
            this.getImageLoader().loadBackground(labelView, bg);
        }

        String bannerKey = "bannerimage";
        String bannerUrl = definition.get(bannerKey);
        ImageView bannerView = (ImageView) this.findViewById(ViewIds.banner);
        // The banner is shown only when "bannerimage" is set, and is hidden otherwise.
        if (bannerUrl != null) {
            bannerView.setVisibility(View.VISIBLE);
            this.getImageLoader().loadImage(bannerView, bannerUrl);
        } else {
            bannerView.setVisibility(View.GONE);
        }

        this.messageView = (TextView) this.findViewById(ViewIds.message);
        // A saved message takes priority over the login-failure text. Visibility is set to GONE
        // only in the empty case.
        if (savedInstanceState != null) {
            this.messageView.setText(savedInstanceState.getCharSequence("message"));
        } else if (authFailed) {
            this.messageView.setText("Invalid login credentials.  Check your mobile number, email, or password.");
        } else {
            this.messageView.setText("");
            this.messageView.setVisibility(View.GONE);
        }

        List fields = new ArrayList();
        // The login inputs of the definition are AdlFields.
        if (AdlApp.getInstance().getAdlDefinition().getLoginInputs().size() > 0) {
            for (Object item : AdlApp.getInstance().getAdlDefinition().getLoginInputs()) {
                AdlField field = (AdlField) item;
                fields.add(field);
            }
        }

        LinearLayout fieldsContainer = (LinearLayout) this.findViewById(ViewIds.fields);
        this.loginForm = new InputForm(this, fieldsContainer, fields);
        // The form is reset, styled and laid out before loadDefaults, so stored values fill the
        // fresh fields.
        this.loginForm.resetAll();
        this.loginForm.applyDefaultTextColor();
        this.loginForm.refreshLayout();
        this.loginForm.loadDefaults();
        Button okButton = (Button) this.findViewById(ViewIds.login_button);
        okButton.setOnClickListener(new EditCredentialsClickListener(this));
        Button secondButton = (Button) this.findViewById(ViewIds.sign_up_button);
        secondButton.setOnClickListener(new EditCredentialsSecondClickListener(this));
        String signupUrl = AdlApp.getInstance().getAdlDefinition().get("signupurl");
        // Shown only when a non-empty "signupurl" is set; openSignUp reads the same key.
        if (signupUrl != null && !signupUrl.equals("")) {
            secondButton.setVisibility(View.VISIBLE);
        } else {
            secondButton.setVisibility(View.GONE);
        }

        Button thirdButton = (Button) this.findViewById(ViewIds.reset_password_button);
        thirdButton.setOnClickListener(new EditCredentialsThirdClickListener(this));
        String resetPasswordUrl = AdlApp.getInstance().getAdlDefinition().get("resetpasswordurl");
        if (resetPasswordUrl != null && !resetPasswordUrl.equals("")) {
            thirdButton.setVisibility(View.VISIBLE);
        } else {
            thirdButton.setVisibility(View.GONE);
        }

        Button fourthButton = (Button) this.findViewById(ViewIds.change_account_button);
        fourthButton.setOnClickListener(new EditCredentialsFourthClickListener(this));
        AdlApp.getInstance().getAppData();
        // The change-account button appears only when the app's settings leave the account open.
        fourthButton.setVisibility(AdlManager.canChangeAccount() ? View.VISIBLE : View.GONE);
        // For native auth the plugin named by "authplugin" supplies the intent. Its result comes
        // back in onActivityResult with request code 1. authType must be non-null, and the plugin
        // must be an ActionIntentSource.
        if (AdlApp.getInstance().getAdlDefinition().getAuthType().equalsIgnoreCase("native")) {
            ActionIntentSource act = (ActionIntentSource) AdlApp.getInstance().getPlugin(AdlApp.getInstance().getAdlDefinition().get("authplugin"));
            Intent actionIntent = act.createIntent();
            this.startActivityForResult(actionIntent, 1);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("message", this.messageView.getText());
        // The form saves its own field state next to the message.
        this.loginForm.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the restored form state replaces the defaults loaded there.
        this.messageView.setText(savedInstanceState.getCharSequence("message"));
        this.loginForm.restoreState(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Dialogs the form owns come first; other ids go to the superclass.
        Dialog dialog = this.loginForm.createDialog(id);
        if (dialog == null) {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        this.loginForm.prepareDialog(id, dialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Continues to init with op 2005 and flush only on RESULT_OK from the auth plugin;
                // this screen closes either way.
                if (resultCode == RESULT_OK) {
                    Intent initIntent = new Intent(this, AdlApp.getInstance().getActivityClass(InitActivity.class));
                    initIntent.putExtra("op", 2005);
                    initIntent.putExtra("flush", true);
                    this.startActivity(initIntent);
                }

                this.finish();
            default:
        }
    }

    /**
     * validateAll must run before isValid. Flush is requested if the intent asked for it or any field
     * changed.
     */
    static void submitLogin(EditCredentialsActivity activity) {
        activity.loginForm.validateAll();
        if (activity.loginForm.isValid()) {
            boolean changed = activity.loginForm.saveDefaults();
            Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(InitActivity.class));
            intent.putExtra("op", 2005);
            // For example, with no flush requested but a changed field, the flag is still true.
            intent.putExtra("flush", activity.flushRequested || changed);
            activity.startActivity(intent);
            activity.finish();
        } else {
            // On invalid input the screen stays open with this prompt above the form's own errors.
            activity.messageView.setText("Please correct the errors below");
            activity.messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the configured sign-up page titled "Sign Up"; its button shows only when this URL is
     * non-empty.
     */
    static void openSignUp(EditCredentialsActivity activity) {
        String signupUrl = AdlApp.getInstance().getAdlDefinition().get("signupurl");
        AdlApp.getInstance().openWebPage(activity, signupUrl, "Sign Up");
    }

    /**
     * Opens the configured reset page titled "Reset Password"; its button shows only when this URL
     * is non-empty.
     */
    static void openResetPassword(EditCredentialsActivity activity) {
        String resetPasswordUrl = AdlApp.getInstance().getAdlDefinition().get("resetpasswordurl");
        AdlApp.getInstance().openWebPage(activity, resetPasswordUrl, "Reset Password");
    }

    /**
     * Replaces this screen with the account entry screen.
     */
    static void changeAccount(EditCredentialsActivity activity) {
        activity.startActivity(new Intent(activity, AdlApp.getInstance().getActivityClass(EditAccountActivity.class)));
        activity.finish();
    }
}
