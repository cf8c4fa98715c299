/*
 * Read-only MessageItem built from the JSON of one stored post. It marks the post as the user's
 * own when its sender matches the current user.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import com.dalralia.android.common.adl.ui.AdlApp;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * A community post. Posts are kept as shared (campaign) properties "community.<time>", each value
 * a JSON object with sender, name, email, mobile, time and message.
 */
final class CommunityPost implements MessageItem
{
	static final String KEY_PREFIX = "community.";
	
	/**
	 * The user's mobile number, else the e-mail address; posts store it as the sender.
	 */
	static String getCurrentSender()
	{
		// Both preferences default to the empty string, so with neither set the sender is empty.
		String mobile = AdlApp.getInstance().getPrefs().getString("mobile", "");
		return mobile.equals("") ? AdlApp.getInstance().getPrefs().getString("email", "") : mobile;
	}
	
	CommunityPost(JSONObject post)
	{
		this.sender = post.optString("sender");
		this.senderName = post.optString("name");
		this.senderEmail = post.optString("email");
		this.senderMobile = post.optString("mobile");
		this.message = post.optString("message");
		// time is read as epoch milliseconds and shown as a medium date with a short time; a post
		// without time reads as time 0.
		this.messageDate = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(post.optLong("time")));
		// A post counts as the user's own only while its stored sender equals the current
		// mobile-or-email value, so setting a mobile number stops posts sent under the e-mail
		// address from matching.
		this.fromMe = this.sender.equals(getCurrentSender());
	}
	
	private String sender;
	private String senderName;
	private String senderEmail;
	private String senderMobile;
	private String message;
	private String messageDate;
	private boolean fromMe;
	
	@Override
	public final String getSender()
	{
		return this.sender;
	}
	
	@Override
	public final String getSenderName()
	{
		return this.senderName;
	}
	
	@Override
	public final String getSenderEmail()
	{
		return this.senderEmail;
	}
	
	@Override
	public final String getSenderMobile()
	{
		return this.senderMobile;
	}
	
	@Override
	public final String getMessage()
	{
		return this.message;
	}
	
	@Override
	public final String getMessageDate()
	{
		return this.messageDate;
	}
	
	@Override
	public final boolean isFromMe()
	{
		return this.fromMe;
	}
	
	@Override
	public final int getIconResource()
	{
		// Together, -1 here and a null icon URL mean a post shows no icon.
		return -1;
	}
	
	@Override
	public final String getIconUrl()
	{
		return null;
	}
}
