/*
 * Click handler that calls dismissForever on the intro activity it was built with.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

final class IntroFourthClickListener implements View.OnClickListener {
    final IntroActivity activity;

    IntroFourthClickListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissForever();
    }
}
