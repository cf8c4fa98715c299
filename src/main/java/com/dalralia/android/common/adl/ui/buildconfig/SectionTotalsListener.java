/*
 * Recomputes the owning section's totals when its summary row reports a text change.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

final class SectionTotalsListener implements TextChangeListener {
	final QuoteSection owner;

	SectionTotalsListener(QuoteSection quoteSection) {
		this.owner = quoteSection;
	}

	@Override
	public final void onChanged() {
		this.owner.refreshTotals();
	}
}
