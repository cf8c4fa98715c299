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
        // Reloading is handled by WebActivity.reload.
        WebActivity.reload(activity);
    }
}
