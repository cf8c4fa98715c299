/*
 * Turns a click on its view into a call to HomeActivity's static requestAccess, passing the
 * activity stored at construction.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

// request access button callback
final class RequestAccessClickListener implements View.OnClickListener {

    final HomeActivity activity;

    RequestAccessClickListener(HomeActivity pos) {
        this.activity = pos;
    }

    @Override
    public final void onClick(View v) {
        HomeActivity.requestAccess(activity);
    }
}
