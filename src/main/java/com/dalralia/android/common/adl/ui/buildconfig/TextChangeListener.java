package com.dalralia.android.common.adl.ui.buildconfig;

/**
 * Listener notified when a row's text changes.
 *
 */
interface TextChangeListener {
    /**
     * Called after a row's text changed and its net price was refreshed.
     */
    public void onChanged();
}
