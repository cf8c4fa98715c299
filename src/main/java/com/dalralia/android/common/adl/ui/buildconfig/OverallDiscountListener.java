package com.dalralia.android.common.adl.ui.buildconfig;

/**
 * Listener notified when the overall discount changes.
 *
 */
public interface OverallDiscountListener {
    /**
     * Called after the overall net price label has been refreshed.
     */
    public void onChanged();
}
