/*
 * Recalculates the presenter's overall totals whenever one quote section reports a change.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

final class PresenterChangeListener implements QuoteChangeListener {
	final QuotePresenter owner;

	PresenterChangeListener(QuotePresenter quotePresenter) {
		this.owner = quotePresenter;
	}

	@Override
	public final void onChanged() {
		this.owner.refreshTotals();
	}
}
