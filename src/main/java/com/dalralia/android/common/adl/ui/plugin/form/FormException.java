/*
 * Checked exception whose message is shown to the user unchanged by
 * BaseFormHandler.getErrorMessage.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

public final class FormException extends Exception
{
	public FormException(String message)
	{
		super(message);
	}
}
