/*
 * Opens the tapped message. pos indexes the adapter's filtered list, so the item is the one shown
 * at that row under the current search.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener
{

	ItemClickListener(MessagePluginActivity activity)
	{
		this.activity = activity;
	}

	final MessagePluginActivity activity;

	@Override
	public final void onItemClick(AdapterView parent, View view, int pos, long id)
	{
		MessageItem mi = (MessageItem)this.activity.adapter.getItem(pos);
		this.activity.openMessage(mi);
	}
}
