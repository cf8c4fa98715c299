/*
 * Click handler that calls filterApplets with null on the SetAppletActivity it belongs to.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

/**
 * Clears the applet list filter when clicked.
 */
final class SetAppletClickListener2 implements View.OnClickListener {
    final SetAppletActivity activity;

    SetAppletClickListener2(SetAppletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.filterApplets(null);
    }
}
