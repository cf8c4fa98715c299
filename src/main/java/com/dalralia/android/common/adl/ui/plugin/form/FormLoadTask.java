/*
 * Background task that runs the handler's load step. On completion it either builds the form,
 * passing on the saved state captured when the task was created, or shows the handler's error
 * text.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.app.Activity;
import android.os.Bundle;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;

final class FormLoadTask extends BackgroundTask
{
	public FormLoadTask(FormHandler handler, Bundle bundle)
	{
		this.handler = handler;
		this.bundle = bundle;
	}
	
	private FormHandler handler;
	private Bundle bundle;
	
	@Override
	public final void run() throws Exception
	{
		this.handler.load();
	}
	
	@Override
	public final void deliverResult(Activity acti)
	{
		FormPluginActivity a = (FormPluginActivity)acti;
		
		// Passing the stored bundle lets bindForm restore field values saved before the activity
		// was recreated.
		if (this.getError() == null)
		{
			// Bind form.
			a.bindForm(this.bundle);
		}
		else
		{
			a.showError(this.handler.getErrorMessage(this.getError()));
		}
	}
}
