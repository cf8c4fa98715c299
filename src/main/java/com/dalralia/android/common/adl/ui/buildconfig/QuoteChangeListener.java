/*
 * Callback a quote section invokes after recomputing its totals.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

public interface QuoteChangeListener {
	void onChanged();
}
