/*
 * Lets the user enter an account ID. On a fresh start the field is filled from the stored
 * "account" preference, and when app data is not initialized a message explains why. When the
 * screen is recreated, the message and the typed text come back from the saved bundle. The OK
 * button's listener leads to saveAccount, which stores the ID and moves on to app selection or
 * initialization.
 */
package com.dalralia.android.common.adl.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;

public class EditAccountActivity extends AdlActivity {

    private TextView messageView;
    /**
     * Package-visible so that saveAccount can read the typed ID.
     */
    EditText accountIdInput;

    @Override
    public final int getLayoutId() {
        return LayoutIds.edit_account;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.messageView = (TextView) this.findViewById(ViewIds.message);
        this.accountIdInput = (EditText) this.findViewById(ViewIds.account_id);
        Button okButton = (Button) this.findViewById(ViewIds.ok_button);
        okButton.setOnClickListener(new EditAccountClickListener(this));
        // Restoring from the bundle keeps unsaved typing instead of reloading the stored
        // preference.
        if (savedInstanceState != null) {
            this.messageView.setText(savedInstanceState.getCharSequence("message"));
            this.accountIdInput.setText(savedInstanceState.getCharSequence("accountId"));
        } else {
            this.accountIdInput.setText(AdlApp.getInstance().getPrefs().getString("account", ""));
            // If the app is not initialized, an empty stored account means none was entered yet,
            // while a stored one means that ID did not work.
            if (!AdlApp.getInstance().getAppDataUnchecked().isInitialized()) {
                String acct = AdlApp.getInstance().getPrefs().getString("account", "");
                if (acct == null || acct.equals("")) {
                    this.messageView.setText("Missing account ID");
                } else {
                    this.messageView.setText("Invalid account ID or application");
                }

                this.messageView.setVisibility(View.VISIBLE);
            } else {
                // Once the app is initialized there is nothing to explain, so the message is
                // cleared and hidden.
                this.messageView.setText("");
                this.messageView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones onCreate reads back.
        outState.putCharSequence("message", this.messageView.getText());
        outState.putCharSequence("accountId", this.accountIdInput.getText());
    }

    /**
     * Stores the trimmed ID first so the next screen reads it. DalraliaMultipleAppSupport set to
     * "1" or "yes" (any case) leads to app selection; anything else goes straight to InitActivity
     * with op 2002 and flush. Either way this screen finishes, leaving the back stack.
     */
    static void saveAccount(EditAccountActivity activity) {
        AdlApp.getInstance().getPrefs().putString("account", activity.accountIdInput.getText().toString().trim());
        String multiAppSupport = AdlApp.getInstance().getManifestSettings().getInfo("DalraliaMultipleAppSupport");
        if (multiAppSupport != null && (multiAppSupport.equals("1") || multiAppSupport.equalsIgnoreCase("yes"))) {
            activity.startActivity(new Intent(activity, AdlApp.getInstance().getActivityClass(SetAccountAppActivity.class)));
            activity.finish();
        } else {
            Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(InitActivity.class));
            intent.putExtra("op", 2002);
            intent.putExtra("flush", true);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
