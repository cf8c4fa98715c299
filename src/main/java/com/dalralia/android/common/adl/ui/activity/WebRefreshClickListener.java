/*
 * Click listener whose only action is to call the web activity's goHome; no reload is issued here.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

final class WebRefreshClickListener implements View.OnClickListener
{
    final WebActivity activity;

    WebRefreshClickListener(WebActivity activity)
    {
    	this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        // Returning home is handled by WebActivity.goHome.
        activity.goHome();
    }
}
