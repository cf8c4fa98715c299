/*
 * Dialog button listener that retries by calling the web activity's openNextScreen again,
 * whichever button position was pressed.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

final class DialogRetryListener implements DialogInterface.OnClickListener
{
	final WebActivity activity;

	DialogRetryListener(WebActivity activity)
	{
		this.activity = activity;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.activity.openNextScreen();
    }
}
