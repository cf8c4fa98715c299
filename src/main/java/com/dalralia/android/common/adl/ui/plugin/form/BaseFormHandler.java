/*
 * Supplies fixed English labels for form handlers ("Submit", "Cancel", "Submitting") and makes
 * cancelling allowed unless a subclass overrides it. Turns exceptions into text for the user.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import com.dalralia.android.common.errors.ErrorMessages;

public abstract class BaseFormHandler implements FormHandler
{

	@Override
	public final String getSubmitLabel()
	{
		return "Submit";
	}

	@Override
	public final String getCancelLabel()
	{
		return "Cancel";
	}
	
	@Override
	public boolean isCancelable()
	{
		return true;
	}
	
	@Override
	public final String getSubmittingLabel()
	{
		return "Submitting";
	}
	
	@Override
	public final String getErrorMessage(Exception ex)
	{
		// A FormException is shown with its own message, so validation text reaches the user as
		// written. Any other exception goes through ErrorMessages.getUserMessage.
		if (ex instanceof FormException)
		{
			return ex.getMessage();
		}
		else
		{
			return ErrorMessages.getUserMessage(ex);
		}
	}
	
}
