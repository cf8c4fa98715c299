/*
 * Shows one message passed in through intent extras written by MessagePluginActivity.openMessage.
 * The extras are the sender details, message text, date and whether the user sent it. The title
 * and icon are set from them. Call and email buttons appear only for messages from others that
 * carry a non-empty number or address. Those buttons start a call chooser or an email.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;

public class ViewMessageActivity extends AdlActivity
{

	@Override
	public final int getLayoutId()
	{
		return LayoutIds.viewMessage;
	}
	
	private int senderIconResId;
	private String senderIconUrl;
	private String sender;
	private String senderName;
	private String senderEmail;
	private String senderMobile;
	private String message;
	private String messageDate;
	private boolean fromMe;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Load fields from intent.
		super.onCreate(savedInstanceState);
		Intent i = this.getIntent();
		// The -1 default matches the adapter's "no icon resource" marker, so a missing extra falls
		// through to the URL check.
		this.senderIconResId = i.getIntExtra("senderIconResourceId", -1);
		this.senderIconUrl = i.getStringExtra("senderIconUrl");
		this.sender = i.getStringExtra("sender");
		this.senderName = i.getStringExtra("senderName");
		this.senderEmail = i.getStringExtra("senderEmailAddress");
		this.senderMobile = i.getStringExtra("senderMobileNumber");
		this.message = i.getStringExtra("message");
		this.messageDate = i.getStringExtra("messageDateString");
		this.fromMe = i.getBooleanExtra("fromMe", false);
		
		// Build a "Sender Name (sender)" string to be used as page title.
		String title = this.senderName + " (" + this.sender + ")";
		this.setTitle(title);
		
		// Set icon.
		ImageView imageView = (ImageView)this.findViewById(ViewIds.icon);
		if (this.senderIconResId != -1)
		{
			imageView.setImageResource(this.senderIconResId);
		}
		else if (this.senderIconUrl != null)
		{
			// With neither a resource nor a URL, the layout's default image stays in place.
			this.getImageLoader().loadImage(imageView, this.senderIconUrl);
		}
		
		// Set the other fields.
		((TextView)this.findViewById(ViewIds.title)).setText(title);
		((TextView)this.findViewById(ViewIds.message)).setText(this.message);
		((TextView)this.findViewById(ViewIds.date)).setText(this.messageDate);
		
		// Set Call action.
		Button callButton = (Button)this.findViewById(ViewIds.callButton);
		callButton.setOnClickListener(new CallClickListener(this));
		// The listener is attached either way, but the button is hidden for messages the user sent
		// and when no mobile number is present.
		if (!this.fromMe && (this.senderMobile != null) && (!this.senderMobile.equals("")))
		{
			callButton.setVisibility(View.VISIBLE);
		}
		else
		{
			callButton.setVisibility(View.GONE);
		}
		
		// Set Email action.
		Button emailButton = (Button)this.findViewById(ViewIds.emailButton);
		emailButton.setOnClickListener(new EmailClickListener(this));
		if (!this.fromMe && (this.senderEmail != null) && (!this.senderEmail.equals("")))
		{
			emailButton.setVisibility(View.VISIBLE);
		}
		else
		{
			emailButton.setVisibility(View.GONE);
		}
	}

	protected final void callSender()
	{
		// Builds a tel: URI from the stored mobile number and offers it through a chooser titled
		// "Call...".
		Intent i = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", this.senderMobile, null));
		i = Intent.createChooser(i, "Call...");
		this.startActivity(i);
	}	
	
	protected final void emailSender()
	{
		// Sends through AdlApp.sendEmailTo with "Hello" and an empty string as the last two
		// arguments.
		AdlApp.sendEmailTo(this, this.senderEmail, "Hello", "");
	}
	
}
