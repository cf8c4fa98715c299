/*
 * Click listener that forwards a home button tap to the home activity's refreshHome.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

// home button callback
final class RefreshHomeClickListener implements View.OnClickListener {

    final HomeActivity activity;

    RefreshHomeClickListener(HomeActivity pos) {
        this.activity = pos;
    }

    @Override
    public final void onClick(View v) {
        activity.refreshHome();
    }
}
