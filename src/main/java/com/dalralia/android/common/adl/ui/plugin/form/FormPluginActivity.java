/*
 * Hosts a form supplied by a FormPlugin named in the "url" extra, with an optional "title" and the
 * "adlScreen" section name. The handler is stored through the delegate's task result, so a
 * recreated activity gets the same instance. The handler is loaded in the background if needed,
 * then builds its fields into formLayout. Submit and cancel buttons are wired to listeners that
 * reach back into the package-private handler and formLayout fields. Errors from lookup, loading
 * or submitting all appear in messageView.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.Named;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;

public class FormPluginActivity extends AdlActivity
{
	private static final String TAG = FormPluginActivity.class.getName();
	
	@Override
	public final int getLayoutId()
	{
		return LayoutIds.formPlugin;
	}

	private FormPlugin plugin;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Get configuration from extras.
		Intent intent = this.getIntent();
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		String adlScreen = intent.getStringExtra("adlScreen");
		if (title != null)
		{
			this.setTitle(title);
		}
		
		this.messageView = (TextView)this.findViewById(ViewIds.error);
		// Hides the message view at start when it has no text, so an empty error area takes no
		// space.
		this.messageView.setVisibility((this.messageView.getText() != null) && (!this.messageView.getText().equals("")) ? View.VISIBLE : View.GONE);
		
		// Check if the plugin is available.
		Named n = AdlApp.getInstance().getPlugin(url);
		if (n == null)
		{
			Log.w(TAG, "Plugin named '" + url + "' not found.");
			// Returning here leaves handler and plugin null and skips button setup.
			// onSaveInstanceState guards against the null handler for this case.
			this.showError("Plugin named '" + url + "' not found.");
			return;
		}
		if ((n instanceof FormPlugin) == false)
		{
			Log.w(TAG, "Plugin named '" + url + "' is not a form plugin.");
			this.showError("Plugin named '" + url + "' is not a form plugin.");
			return;
		}		

		// Get the retained handler, or if none set, create a new one.
		this.plugin = (FormPlugin)n;
		// A non-null result means an earlier instance already created the handler. Reusing it
		// keeps any data it loaded, and its isLoaded check below can then skip reloading.
		this.handler = (FormHandler)this.delegate.getTaskResult();
		if (this.handler == null)
		{
			AdlSection s = AdlApp.getInstance().getAdlGroup().getSection(adlScreen);
			this.handler = this.plugin.createHandler(s, intent);
			// Storing the new handler is what lets the next onCreate after recreation find it at
			// the line above.
			this.delegate.setTaskResult(this.handler);
		}
		
		this.formLayout = (LinearLayout)this.findViewById(ViewIds.formLayout);
		
		this.submitButton = (Button)this.findViewById(ViewIds.submitButton);
		this.submitButton.setText(this.handler.getSubmitLabel());
		this.submitButton.setOnClickListener(new SubmitClickListener(this));
		
		this.cancelButton = (Button)this.findViewById(ViewIds.cancelButton);
		this.cancelButton.setText(this.handler.getCancelLabel());
		this.cancelButton.setVisibility(this.handler.isCancelable() ? View.VISIBLE : View.GONE);
		this.cancelButton.setOnClickListener(new CancelClickListener(this));
		
		if (savedInstanceState != null)
		{
			// Restores the error text saved in onSaveInstanceState. A missing key yields no text,
			// which keeps the view hidden.
			this.showError(savedInstanceState.getString("errorMessage"));
		}
		
		// Load model if needed and bind the form.
		if (this.handler.isLoaded())
		{			
			this.bindForm(savedInstanceState);
		}
		else
		{
			// Passing savedInstanceState through the task lets saved field values be restored once
			// loading finishes and the form is built.
			this.dispatchAction(new FormLoadTask(this.handler, savedInstanceState), this.handler.getSubmittingLabel());
		}
	}
	
	/**
	 * Package-private so the click listeners and FormSubmitTask can call the handler directly.
	 */
	FormHandler handler;
	private TextView messageView;
	LinearLayout formLayout;
	private Button submitButton;
	private Button cancelButton;

	/**
	 * Visibility follows the text, so an empty message hides the view and any other message shows
	 * it.
	 */
	public final void showError(String message)
	{
		this.messageView.setText(message);
		this.messageView.setVisibility((this.messageView.getText() != null) && (!this.messageView.getText().equals("")) ? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Save error message and form values.
		outState.putString("errorMessage", this.messageView.getText().toString());
		if (this.handler != null)
		{
			this.handler.saveState(this.formLayout, outState);
		}
	}
	
	/**
	 * The form must be built first because restoreState writes saved values into the views
	 * buildForm creates.
	 */
	void bindForm(Bundle savedInstanceState)
	{
		this.handler.buildForm(this.formLayout);
		
		if (savedInstanceState != null)
		{
			this.handler.restoreState(this.formLayout, savedInstanceState);
		}
	}
	
}
