/*
 * Click listener that opens the given ADL section from the home activity; any exception thrown
 * while opening is shown through the activity delegate's error dialog.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;

// applet button callback
final class AppletClickListener implements View.OnClickListener {

    final HomeActivity activity;
    private final AdlSection section;

    AppletClickListener(HomeActivity pos, AdlSection section) {
        this.activity = pos;
        this.section = section;
    }

    @Override
    public final void onClick(View v) {
        try {
            AdlApp.getInstance().openScreen(activity, section);
        } catch(Exception e) {
            activity.delegate.showError(e);
        }
    }
}
