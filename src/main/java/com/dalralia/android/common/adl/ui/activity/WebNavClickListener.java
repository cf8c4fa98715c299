/*
 * Click listener for the web screen's navigation control; its only action is to forward the click
 * to the activity.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

final class WebNavClickListener implements View.OnClickListener
{
    final WebActivity activity;

    WebNavClickListener(WebActivity activity)
    {
    	this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        // The next screen is opened by WebActivity.confirmNextScreen.
        activity.confirmNextScreen();
    }
}
