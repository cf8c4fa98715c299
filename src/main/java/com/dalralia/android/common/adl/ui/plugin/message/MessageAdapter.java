/*
 * List adapter for message rows. It keeps the full message list and a filtered copy built from a
 * case-insensitive search query. The count, getItem and getView all work on the filtered copy.
 * Each change of query or messages rebuilds the filter and notifies the list.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;

import java.util.ArrayList;
import java.util.List;

final class MessageAdapter extends BaseAdapter
{
    private String query;
	private List allMessages;
	/**
	 * Never null; the constructor sets it and applyFilter replaces it with a new list.
	 */
	private List filteredMessages;
	
	final MessagePluginActivity activity;
	
	private LayoutInflater inflater;
	
	public MessageAdapter(MessagePluginActivity activity, Context context)
	{
		super();
		this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.filteredMessages = new ArrayList();
        this.applyFilter(null);
	}
	
	@Override
	public final int getCount()
	{
		return this.filteredMessages.size();
	}

	@Override
	public final Object getItem(int i)
	{
		// Out-of-range positions return null instead of throwing.
		return ((i < 0) || (i >= this.filteredMessages.size()) ? null : this.filteredMessages.get(i));
	}

	@Override
	public final long getItemId(int i)
	{
		// The id equals the position. MessagePluginActivity relies on this when it reads the
		// context-menu id as a position.
		return i;
	}

	@Override
	public final View getView(int pos, View link, ViewGroup parent)
	{
		View row = link;
        // link is a previously inflated row offered for reuse. A new row is inflated only when
        // none is given.
        if (link == null)
        {
        	row = this.inflater.inflate(LayoutIds.messageItem, parent, false);
        }
        
        MessageItem item = (MessageItem)this.filteredMessages.get(pos);
        
        // Set icon.
        ImageView imageView = (ImageView)row.findViewById(ViewIds.icon);
        // -1 marks "no icon resource". A resource wins over a URL, and the image is cleared when
        // neither is set, so a reused row does not keep an old icon.
        if (item.getIconResource() != -1)
		{
			imageView.setImageResource(item.getIconResource());
		}
		else if (item.getIconUrl() != null)
		{
			this.activity.getImageLoader().loadImage(imageView, item.getIconUrl());
		}
		else
		{
			imageView.setImageDrawable(null);
		}
        
        // Set the other fields.
		String title = item.getSenderName() + " (" + item.getSender() + ")";
		((TextView)row.findViewById(ViewIds.title)).setText(title);
		((TextView)row.findViewById(ViewIds.message)).setText(item.getMessage());
		((TextView)row.findViewById(ViewIds.date)).setText(item.getMessageDate());
		
		return row;
	}
	
	public final String getQuery()
	{
		return this.query;
	}

	/**
	 * The query is stored as given, and the trimmed lower-case form is used only for matching.
	 */
	public final void setQuery(String query)
	{
		this.query = query;
		this.applyFilter(query);
		this.notifyDataSetChanged();
	}
	
	public final void setMessages(List items)
	{
		this.allMessages = items;
		this.applyFilter(this.query);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Builds a new list rather than changing the old one. With no messages loaded the result is
	 * empty.
	 */
	private void applyFilter(String query)
	{
		List filtered = new ArrayList();
		if (this.allMessages != null)
		{
			if ((query != null) && (query.length() > 0))
			{
				// For example, "Ann " becomes "ann" and matches a sender name "Joanna". A query of
				// only spaces trims to "", which matches any item with at least one non-null field
				// among the three.
				query = query.trim().toLowerCase();
				for (MessageItem item : (List<MessageItem>)this.allMessages)
				{
					// Sender, sender name and message are each checked, and a null field simply
					// does not match.
					if (((item.getSender() != null) && (item.getSender().toLowerCase().contains(query)))
						|| ((item.getSenderName() != null) && (item.getSenderName().toLowerCase().contains(query)))
						|| ((item.getMessage() != null) && (item.getMessage().toLowerCase().contains(query))))
					{
						filtered.add(item);
					}
				}
			}
			else
			{
				for (MessageItem item : (List<MessageItem>)this.allMessages)
				{
					filtered.add(item);
				}
			}
		}
		this.filteredMessages = filtered;
	}

}
