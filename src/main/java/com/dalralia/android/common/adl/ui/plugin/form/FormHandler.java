/*
 * Contract the form activity drives. First it calls isLoaded, then load if needed, then buildForm
 * and optionally restoreState. On submit it calls readForm to validate and saveState to copy
 * values into a Bundle. submit then runs with that Bundle, and onSubmitted follows on success.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.os.Bundle;
import android.widget.LinearLayout;

public interface FormHandler
{
	public boolean isLoaded();
	
	public void load() throws Exception;
	
	public void buildForm(LinearLayout formLayout);
	
	public void readForm(LinearLayout formLayout) throws FormException;
	
	public void saveState(LinearLayout formLayout, Bundle bundle);
	
	public void restoreState(LinearLayout formLayout, Bundle bundle);
	
	public String getSubmitLabel();
	
	public String getCancelLabel();
	
	public boolean isCancelable();
	
	public String getSubmittingLabel();
	
	public String getErrorMessage(Exception ex);
	
	public void submit(Bundle bundle);
	
	public void onSubmitted(FormPluginActivity activity);
	
}
