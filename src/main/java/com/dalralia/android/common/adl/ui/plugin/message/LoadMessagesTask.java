/*
 * Background task that asks a message plugin for its messages, using the screen section named by
 * adlScreen. It then hands the list to the activity's adapter or shows an error.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.app.Activity;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;

import java.util.List;

final class LoadMessagesTask extends BackgroundTask
{
	private MessagePlugin plugin;
	private String title;
	private String adlScreen;
	
	private List items;
	
	public LoadMessagesTask(MessagePlugin plugin, String title, String adlScreen)
	{
		this.plugin = plugin;
		this.title = title;
		this.adlScreen = adlScreen;
	}
	
	@Override
	public final void run() throws Exception
	{
		AdlSection section = AdlApp.getInstance().getAdlGroup().getSection(this.adlScreen);
		this.items = this.plugin.getMessages(section);
	}
	
	@Override
	public final void deliverResult(Activity acti)
	{
		MessagePluginActivity a = (MessagePluginActivity)acti;
		
		if (this.getError() == null)
		{
			// The list is made visible before the messages arrive. setMessages reapplies the
			// adapter's stored query, so a search made before loading still filters.
			a.showList();
			a.adapter.setMessages(this.items);
		}
		else
		{
			a.showError(ErrorMessages.getUserMessage(this.getError()));
		}
		
		// Update the item count.
		a.updateResultsHeader(a.adapter.getQuery(), a.adapter.getCount());
	}
}
