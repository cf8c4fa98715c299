/*
 * Keeps the overall discount panel in step with its percent field. After every edit it refreshes
 * the panel's net price label and then calls the panel's listener, if set; the other two callbacks
 * do nothing.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text change listener for discount percent entry box.
 *
 */
final class OverallDiscountWatcher implements TextWatcher {
    final OverallDiscountPanel panel;
    OverallDiscountWatcher(OverallDiscountPanel panel) { this.panel = panel; }

    @Override
    public final void afterTextChanged(Editable s) {
        panel.updateNetLabel();
        if (panel.listener != null) {
            panel.listener.onChanged();
        }
    }

    // override rest
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) { }
}
