/*
 * Shows the launching intent's message extra in the error layout and hides the text view when
 * there is no message.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;

public class ErrorActivity extends AdlActivity {
	@Override
	public final int getLayoutId() {
		return LayoutIds.error;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView textView = (TextView) findViewById(ViewIds.message_text);
		
		Intent intent = getIntent();
		// getExtras must not be null, so callers need to attach some extra even when they have no
		// message to pass.
		String message = intent.getExtras().getString("message");
		
		if(message != null)
			textView.setText(message);
		else
			textView.setVisibility(View.GONE);
	}
}
