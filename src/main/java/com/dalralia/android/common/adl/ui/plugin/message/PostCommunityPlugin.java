/*
 * Registers the community post form under the name "PostCommunity"; the section and intent do not
 * change the form.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.content.Intent;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.plugin.form.FormHandler;
import com.dalralia.android.common.adl.ui.plugin.form.FormPlugin;

/**
 * Form plugin "PostCommunity": writes a community post that "ViewCommunity" lists.
 */
public class PostCommunityPlugin implements FormPlugin
{
	@Override
	public String getName()
	{
		return "PostCommunity";
	}
	
	@Override
	public FormHandler createHandler(AdlSection section, Intent intent)
	{
		// Each call returns a new handler, so message text never carries over from another screen.
		return new PostCommunityForm();
	}
}
