/*
 * Dialog button listener that cancels the clicked dialog, which also runs any cancel handler set
 * on it, whichever button was pressed.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener
{
	final WebActivity activity;

	DialogCancelListener(WebActivity activity)
	{
		this.activity = activity;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	dialog.cancel();
    }
}
