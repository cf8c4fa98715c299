package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Forwards a button click to QuoteConfigActivity.showSendDialog for the owning activity.
 */
final class QuoteButtonClickListener implements View.OnClickListener {
	final QuoteConfigActivity quoteActivity;

	QuoteButtonClickListener(QuoteConfigActivity quoteActivity) {
		this.quoteActivity = quoteActivity;
	}

	@Override
	public final void onClick(View view) {
		QuoteConfigActivity.showSendDialog(quoteActivity);
	}
}
