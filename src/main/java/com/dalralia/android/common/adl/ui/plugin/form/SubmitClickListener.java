/*
 * Listener for the submit button that validates the form, snapshots it and starts the background
 * submit.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.os.Bundle;
import android.view.View;

final class SubmitClickListener implements View.OnClickListener
{
	final FormPluginActivity activity;

	SubmitClickListener(FormPluginActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		try
		{
			// readForm runs first so a FormException stops submission before any task is
			// dispatched.
			activity.handler.readForm(this.activity.formLayout);
			
			Bundle bundle = new Bundle();
			// Form values are copied into a fresh Bundle through saveState, and that Bundle is
			// what submit receives.
			activity.handler.saveState(activity.formLayout, bundle);
			
			activity.dispatchAction(new FormSubmitTask(activity.handler, bundle), activity.handler.getSubmittingLabel());
		}
		catch (Exception ex)
		{
			// Any failure during validation or dispatch is turned into user text by the handler.
			activity.showError(activity.handler.getErrorMessage(ex));
		}
	}
}
