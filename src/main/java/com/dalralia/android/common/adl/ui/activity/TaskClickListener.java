/*
 * Click listener that runs the selected action of its toolbar button; any exception the action
 * throws is reported through the home activity's delegate error dialog.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

// toolbar button click listener
final class TaskClickListener implements View.OnClickListener {

    final HomeActivity activity;
    private final ToolbarButton toolbarButton;

    TaskClickListener(HomeActivity pos, ToolbarButton toolbarButton) {
        this.activity = pos;
        this.toolbarButton = toolbarButton;
    }

    @Override
    public final void onClick(View v) {
        try {
            toolbarButton.onSelected();
        } catch(Exception e) {
            activity.delegate.showError(e);
        }
    }
}
