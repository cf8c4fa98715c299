/*
 * Background task that runs the handler's submit with the Bundle of form values. On success it
 * lets the activity's current handler react. On failure it shows the handler's error message.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.app.Activity;
import android.os.Bundle;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;

final class FormSubmitTask extends BackgroundTask
{
	public FormSubmitTask(FormHandler handler, Bundle bundle)
	{
		this.handler = handler;
		this.bundle = bundle;
	}
	
	private FormHandler handler;
	private Bundle bundle;
	
	@Override
	public final void run()
	{
		this.handler.submit(this.bundle);
	}
	
	@Override
	public final void deliverResult(Activity acti)
	{
		FormPluginActivity a = (FormPluginActivity)acti;
		
		if (this.getError() == null)
		{
			// Calls onSubmitted on the activity's current handler rather than the one captured at
			// construction. Either way onSubmitted gets the activity that is receiving the result.
			a.handler.onSubmitted(a);
		}
		else
		{
			a.showError(this.handler.getErrorMessage(this.getError()));
		}
	}
	
}
