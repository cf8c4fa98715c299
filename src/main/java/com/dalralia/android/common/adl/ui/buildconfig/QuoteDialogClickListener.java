package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

/**
 * Forwards the dialog's button index to QuoteConfigActivity.sendQuote for the owning activity.
 */
final class QuoteDialogClickListener implements DialogInterface.OnClickListener {
	final QuoteConfigActivity quoteActivity;

	QuoteDialogClickListener(QuoteConfigActivity quoteActivity) {
		this.quoteActivity = quoteActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		QuoteConfigActivity.sendQuote(quoteActivity, which);
	}
}
