/*
 * Shows a form built from ADL configuration, collects the user's entries, submits them, and routes
 * the server's reply to a follow-up screen. onCreate takes the form from XML in the formXml extra
 * or, failing that, from the screen named by the adlScreen extra. It hands the form's inputs to an
 * InputForm that builds the field views inside the form layout. The static helpers take the
 * activity as an argument: submitForm validates the fields and dispatches a FormSubmitTask with
 * the map from collectFormValues, and showResult opens a web, RSS or nested form screen according
 * to the form's return type. The message text and the field state travel through the saved-state
 * bundle.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlField;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ConfigXmlHandler;
import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.form.BaseField;
import com.dalralia.android.common.adl.ui.form.InputForm;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoFormActivity extends AdlActivity {
	/**
	 * The parsed form definition. Its inputs drive both the field views and collectFormValues, and
	 * its return type, URL and maxRows drive showResult.
	 */
	Form form;
	InputForm formHelper;

	TextView messageView;
	
	/**
	 * The screen this form came from. showResult adds its key to the RSS intent only when it is
	 * not null.
	 */
	AdlSection adlScreen;
	
	@Override
	public final int getLayoutId() {
		return LayoutIds.auto_form;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String adlScreenId = intent.getStringExtra("adlScreen");
		// The lookup runs even when the formXml extra is present. Its result is used only by the
		// adlScreenId branch below and by showResult.
		adlScreen = AdlApp.getInstance().getAdlGroup().getScreenById(adlScreenId);

		// get the configuration xml from the intent
		String xml = intent.getStringExtra("formXml");
		
		// setTitle also calls the delegate's resetApp, which is why it comes after super.onCreate.
		if(title != null)
			setTitle(title);
		
		// parse config xml
		if(xml != null) {
			// Inline XML wins over the screen id. A parse failure is rethrown as
			// IllegalArgumentException with the raw XML in its message and the original exception
			// as its cause.
			try {
				this.form = (Form)ConfigXmlHandler.parse(xml);
			}
			catch(Exception e) {
				throw new IllegalArgumentException("Unable to parse form XML: " + xml, e);
			}
		}
		else if(adlScreenId != null) {
			form = adlScreen.getForm();
		}
		else
			throw new IllegalArgumentException("Missing form or adlScreenId extras");
		
		messageView = (TextView) findViewById(ViewIds.form_message);
		// On recreation only the text comes back; the view's visibility is not saved. A fresh
		// start empties the view and hides it.
		if(savedInstanceState != null)
			messageView.setText(savedInstanceState.getCharSequence("message"));
		else {
			messageView.setText("");
			messageView.setVisibility(View.GONE);
		}

		LinearLayout layout = (LinearLayout) findViewById(ViewIds.form_layout);
		formHelper = new InputForm(this, layout, form.getInputs());
		
		Button submitButton = (Button) findViewById(ViewIds.submit_button);
		// A null submit text keeps the label the layout gives the button.
		if(formHelper.getSubmitText() != null)
			submitButton.setText(formHelper.getSubmitText());
		submitButton.setOnClickListener(new AutoFormSubmitClickListener(this));
		
		Button cancelButton = (Button) findViewById(ViewIds.cancel_button);
		cancelButton.setOnClickListener(new AutoFormCancelClickListener(this));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Stored under the same "message" key that onCreate and onRestoreInstanceState read back.
		outState.putCharSequence("message", messageView.getText());
		
		formHelper.saveState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// The platform calls this after onStart, once onCreate has built formHelper, so the field
		// views exist when restoreState fills them.
		messageView.setText(savedInstanceState.getCharSequence("message"));
		
		formHelper.restoreState(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		// The form's fields claim dialog ids first. The rest go to AdlActivity, which asks the
		// delegate and then the platform.
		Dialog d = formHelper.createDialog(id);
		if(d == null) {
			d = super.onCreateDialog(id);
		}
	
		return d;
	}

	@Override
	public void onPrepareDialog(int id, Dialog d) {
		super.onPrepareDialog(id, d);
		
		formHelper.prepareDialog(id, d);
	}

	// validate the inputs, then submit them or ask for corrections
	static void submitForm(AutoFormActivity activity) {
		// validateAll must run before isValid is read. On failure nothing is submitted and the
		// message view asks for corrections.
		activity.formHelper.validateAll();
		if(activity.formHelper.isValid()) {
			activity.messageView.setVisibility(View.GONE);
			// The message view is hidden before the task starts, and "Submitting" is the text
			// handed to the delegate along with the task.
			activity.dispatchAction(new FormSubmitTask(activity, activity.form, activity.collectFormValues()), "Submitting");
		}
		else {
			activity.messageView.setText("Please correct the errors below");
			activity.messageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps each input name to its current value. header1, header2, info and submit entries,
	 * matched ignoring case, are skipped. An input with no field on screen sends its configured value. A
	 * repeated name keeps the last value.
	 */
	final Map collectFormValues() {
		Map mappings = new HashMap();
		for(AdlField input : (List<AdlField>) form.getInputs()) {
			String type = input.getType();
			if(type.equalsIgnoreCase("header1") || type.equalsIgnoreCase("header2") || type.equalsIgnoreCase("info") || type.equalsIgnoreCase("submit"))
				continue;
			
			// A name with no field on screen gets a null from findInput, which selects the
			// configured value in the else branch.
			BaseField inp = formHelper.findInput(input.getName());
			String value;
			if(inp != null)
				value = inp.getContext();
			else
				value = input.getValue();
			
			// HashMap accepts null values, so a null from getContext or getValue is stored under
			// its name as it is.
			mappings.put(input.getName(), value);
		}
		
		return mappings;
	}

	// open the submit result as the form's return type requires
	static void showResult(AutoFormActivity activity, String result) {
		// Return types are compared ignoring case, so "WEB" also opens the web screen. The form's
		// URL is passed as both url and baseUrl, and the raw reply goes in as html.
		if(activity.form.getReturnType().equalsIgnoreCase("web")) {
			Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(WebActivity.class));
			intent.putExtra("title", activity.getTitle());
			intent.putExtra("html", result);
			intent.putExtra("url", activity.form.getUrl());
			intent.putExtra("baseUrl", activity.form.getUrl());
			intent.putExtra("showDoneButton", true);
			activity.startActivity(intent);
		}
		else if(activity.form.getReturnType().equalsIgnoreCase("rss")) {
			Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(RssFeedListActivity.class));
			intent.putExtra("title", activity.getTitle());
			// The screen key is sent only when this form came from a screen; a form opened from
			// formXml alone sends none.
			if(activity.adlScreen != null)
				intent.putExtra("adlScreen", activity.adlScreen.getKey());
			intent.putExtra("feedData", result);
			intent.putExtra("maxRows", activity.form.getMaxRows());
			intent.putExtra("rssType", "rss");
			activity.startActivity(intent);
		}
		else if(activity.form.getReturnType().equalsIgnoreCase("autoform")) {
			// A reply that is itself form XML opens a new instance of this activity, which parses
			// it in the formXml branch of onCreate.
			Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(AutoFormActivity.class));
			intent.putExtra("title", activity.getTitle());
			intent.putExtra("formXml", result);
			activity.startActivity(intent);
		}
		else {
			// Any other return type, including an empty string, opens nothing and shows the type
			// in the message view.
			activity.messageView.setText("Unknown form return type: " + activity.form.getReturnType());
			activity.messageView.setVisibility(View.VISIBLE);
		}
	}
}
