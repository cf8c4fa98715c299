/*
 * Click listener that closes the form activity when the cancel button is pressed, without
 * submitting anything.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.view.View;

final class CancelClickListener implements View.OnClickListener
{
	final FormPluginActivity activity;

	CancelClickListener(FormPluginActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		this.activity.finish();
	}
}
