/*
 * Form handler for a community post. buildForm creates the text box that readForm, saveState,
 * restoreState and onSubmitted use, so it must run before them. submit builds a JSON post from the
 * saved message and the user's stored details and sends it as one shared property. onSubmitted
 * then clears the box and shows a confirmation.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.plugin.form.BaseFormHandler;
import com.dalralia.android.common.adl.ui.plugin.form.FormException;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One text box; submitting adds the post as a shared (campaign) property, keeping the others.
 */
final class PostCommunityForm extends BaseFormHandler
{
	private EditText messageField;
	
	@Override
	public boolean isLoaded()
	{
		// Nothing needs fetching before the form is built, so the handler always reports itself
		// loaded and load does nothing.
		return true;
	}
	
	@Override
	public void load()
	{
	}
	
	@Override
	public void buildForm(LinearLayout formLayout)
	{
		formLayout.removeAllViews();
		this.messageField = new EditText(formLayout.getContext());
		this.messageField.setHint("Your message");
		this.messageField.setMinLines(3);
		formLayout.addView(this.messageField);
	}
	
	@Override
	public void readForm(LinearLayout formLayout) throws FormException
	{
		// A message of only spaces is refused in the same way as an empty one.
		if (this.messageField.getText().toString().trim().equals(""))
		{
			throw new FormException("Please write a message.");
		}
	}
	
	@Override
	public void saveState(LinearLayout formLayout, Bundle bundle)
	{
		bundle.putString("message", this.messageField.getText().toString());
	}
	
	@Override
	public void restoreState(LinearLayout formLayout, Bundle bundle)
	{
		this.messageField.setText(bundle.getString("message"));
	}
	
	@Override
	public void submit(Bundle bundle)
	{
		// One timestamp serves as both the post's time and its key suffix.
		long time = System.currentTimeMillis();
		JSONObject post = new JSONObject();
		try
		{
			post.put("sender", CommunityPost.getCurrentSender());
			post.put("name", AdlApp.getInstance().getUserData().getUserName());
			post.put("email", AdlApp.getInstance().getPrefs().getString("email", ""));
			post.put("mobile", AdlApp.getInstance().getPrefs().getString("mobile", ""));
			post.put("time", time);
			// The message comes from the bundle, so saveState must have stored it; only the outer
			// spaces are trimmed.
			post.put("message", bundle.getString("message").trim());
		}
		catch (org.json.JSONException e)
		{
			throw new IllegalStateException(e);
		}
		// Without deleteMissingProps the server keeps the other shared properties.
		List params = new ArrayList();
		// The value is the key, a colon, then the JSON: time 1000 gives "community.1000:{...}".
		params.add(new BasicNameValuePair("property", CommunityPost.KEY_PREFIX + time + ":" + post.toString()));
		AdlApp.getInstance().httpPost(ViewCommunityPlugin.getPath(), params);
	}
	
	@Override
	public void onSubmitted(FormPluginActivity activity)
	{
		this.messageField.setText("");
		// showError is used here to display the success message.
		activity.showError("Your message has been posted.");
	}
}
