/*
 * Click handler that calls dismiss on the intro activity it was built with.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

final class IntroThirdClickListener implements View.OnClickListener {
    final IntroActivity activity;

    IntroThirdClickListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismiss();
    }
}
