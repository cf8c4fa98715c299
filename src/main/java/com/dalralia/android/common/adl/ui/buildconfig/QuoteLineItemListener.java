package com.dalralia.android.common.adl.ui.buildconfig;

/**
 * Listener notified when a line item's discount changes.
 *
 */
interface QuoteLineItemListener {
    /**
     * Called after the row's net total label has been refreshed.
     */
    public void onChanged();
}
