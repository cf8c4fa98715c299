package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * Forwards the click to UpdateAppActivity.startUpdate(); the clicked view is ignored.
 */
final class UpdateNowClickListener implements android.view.View.OnClickListener {
    final UpdateAppActivity activity;

    UpdateNowClickListener(UpdateAppActivity updateappactivity) {
        super();
        activity = updateappactivity;
    }

    public final void onClick(View view) {
        activity.startUpdate();
    }
}
