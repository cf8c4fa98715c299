package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

/**
 * Reloads the applet list when clicked.
 */
final class SetAppletClickListener2 implements View.OnClickListener {
    final SetAppletActivity activity;

    SetAppletClickListener2(SetAppletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SetAppletActivity.refreshApplets(activity);
    }
}
