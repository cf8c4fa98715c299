/*
 * Click listener that opens the ADL group's ad bar target URL through AdlApp, passing the label
 * "Ad".
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

import com.dalralia.android.common.adl.ui.AdlApp;

// ad click listener
final class AdClickListener implements View.OnClickListener {
    final HomeActivity activity;

    AdClickListener(HomeActivity pos) {
        this.activity = pos;
    }

    @Override
    public final void onClick(View v) {
        AdlApp.getInstance().openUrl(activity, AdlApp.getInstance().getAdlGroup().getAdbarTarget(),"Ad");
    }
}
