/*
 * Click listener that makes the message viewer start an email to the sender.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.view.View;

final class EmailClickListener implements View.OnClickListener
{

	EmailClickListener(ViewMessageActivity activity)
	{
		this.activity = activity;
	}

	final ViewMessageActivity activity;

	@Override
	public final void onClick(View v)
	{
		this.activity.emailSender();
	}

}
