/*
 * Click listener that closes the web screen by finishing the activity it holds.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

final class WebCloseClickListener implements View.OnClickListener
{
	final WebActivity activity;

	WebCloseClickListener(WebActivity activity)
	{
		this.activity = activity;
	}
	
    @Override
    public final void onClick(View v)
    {
        activity.finish();
    }
}
