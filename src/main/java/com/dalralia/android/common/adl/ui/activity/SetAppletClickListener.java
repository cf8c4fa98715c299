/*
 * Click listener that starts the activity class AdlApp maps to SetAppletActivity, using the tapped
 * view's context for the intent and the home activity to launch it.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;
import android.view.View;

import com.dalralia.android.common.adl.ui.AdlApp;

// button click listener
final class SetAppletClickListener implements View.OnClickListener {

    final HomeActivity activity;

    SetAppletClickListener(HomeActivity pos) {
        this.activity = pos;
    }

    @Override
    public final void onClick(View v) {
        Intent newIntent = new Intent(v.getContext(), AdlApp.getInstance().getActivityClass(SetAppletActivity.class));
        activity.startActivity(newIntent);
    }
}
