/*
 * Factory looked up by name through AdlApp, creating a form handler for a given screen section and
 * launching intent.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.content.Intent;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.Named;

public interface FormPlugin extends Named
{
	public FormHandler createHandler(AdlSection section, Intent intent);
}
