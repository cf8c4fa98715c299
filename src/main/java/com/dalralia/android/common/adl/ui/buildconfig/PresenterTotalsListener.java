/*
 * Recalculates the presenter's overall totals when the overall discount panel reports a change.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

final class PresenterTotalsListener implements OverallDiscountListener {
	final QuotePresenter owner;

	PresenterTotalsListener(QuotePresenter quotePresenter) {
		this.owner = quotePresenter;
	}

	@Override
	public final void onChanged() {
		this.owner.refreshTotals();
	}
}
