/*
 * After each edit of a line item's discount field, refreshes that row's net total label and then
 * calls the row's listener when one is set. The before and during callbacks do nothing.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text change listener for discount percent entry box.
 *
 */
final class QuoteLineItemWatcher implements TextWatcher {
    final QuoteLineItem row;
    QuoteLineItemWatcher(QuoteLineItem row) { this.row = row; }

    @Override
    public final void afterTextChanged(Editable s) {
        row.updateTotalLabel();
        if (row.listener != null) {
            row.listener.onChanged();
        }
    }

    // override rest
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) { }
}
