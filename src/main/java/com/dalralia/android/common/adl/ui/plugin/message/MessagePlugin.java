package com.dalralia.android.common.adl.ui.plugin.message;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.Named;

import java.util.List;

/**
 * Items in the returned list must be MessageItem; MessageAdapter casts each one.
 */
public interface MessagePlugin extends Named
{
	// Gets the messages to display in a list; section is the screen holding the plugin, or null.
	public List getMessages(AdlSection section) throws Exception;
}
