/*
 * Click listener that clears the message search. Searching for null shows every loaded message and
 * hides the results header.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.view.View;

final class ClearSearchClickListener implements View.OnClickListener
{

	ClearSearchClickListener(MessagePluginActivity activity)
	{
		this.activity = activity;
	}

	final MessagePluginActivity activity;

	@Override
	public final void onClick(View v)
	{
		this.activity.search(null);
	}

}
