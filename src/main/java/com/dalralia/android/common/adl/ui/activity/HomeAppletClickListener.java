/*
 * Click listener that forwards a home button tap to the home activity's openHomeApplet.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

// home button callback
final class HomeAppletClickListener implements View.OnClickListener {

    final HomeActivity activity;

    HomeAppletClickListener(HomeActivity pos) {
        this.activity = pos;
    }

    @Override
    public final void onClick(View v) {
        activity.openHomeApplet();
    }
}
