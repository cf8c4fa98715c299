package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * Forwards the click to UpdateAppActivity.skipUpdate(); the clicked view is ignored.
 */
final class LaterClickListener implements android.view.View.OnClickListener {
    final UpdateAppActivity activity;

    LaterClickListener(UpdateAppActivity updateappactivity) {
        super();
        activity = updateappactivity;
    }

    public final void onClick(View view) {
        activity.skipUpdate();
    }
}
