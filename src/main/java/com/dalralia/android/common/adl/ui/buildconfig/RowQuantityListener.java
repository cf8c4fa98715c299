/*
 * Recomputes the owning section's totals whenever one of its line items reports a change.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

final class RowQuantityListener implements QuoteLineItemListener {
	final QuoteSection owner;

	RowQuantityListener(QuoteSection quoteSection) {
		this.owner = quoteSection;
	}

	@Override
	public final void onChanged() {
		this.owner.refreshTotals();
	}
}
