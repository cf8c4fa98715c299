package com.dalralia.android.common.adl.ui.plugin.message;

/**
 * One message of a MessagePlugin's list, as MessageAdapter and MessagePluginActivity show it.
 */
public interface MessageItem
{
	public String getSender();
	
	public String getSenderName();
	
	public String getSenderEmail();
	
	public String getSenderMobile();
	
	public String getMessage();
	
	public String getMessageDate();
	
	public boolean isFromMe();
	
	/**
	 * -1 means no icon resource; getIconUrl is used then, if not null.
	 */
	public int getIconResource();
	
	public String getIconUrl();
}
