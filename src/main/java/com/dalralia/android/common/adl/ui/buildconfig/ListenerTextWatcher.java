/*
 * After each edit to a watched text field, has the owning row refresh its net price and then
 * notifies the row's listener, if one is set. The before and during callbacks are empty.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text change listener that refreshes its row and notifies the row's listener.
 *
 */
final class ListenerTextWatcher implements TextWatcher {
    final QuoteItemRow owner;
    ListenerTextWatcher(QuoteItemRow owner) { this.owner = owner; }

    @Override
    public final void afterTextChanged(Editable s) {
        owner.refreshNetPrice();
        if (owner.listener != null) {
            owner.listener.onChanged();
        }
    }

    // override rest
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) { }
}
