package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

/**
 * Listen for the confirm button in the share dialog.
 * Asks before overwriting a shared config of the same name,
 * otherwise publishes the selected config.
 */
final class SaveClickListener implements DialogInterface.OnClickListener {
    /**
     * Callbacks read selectedConfigName from owner, which was set before dialog 1001 was shown.
     */
    final ConfigActions owner;

    SaveClickListener(ConfigActions owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // If the shared default spec already holds this name, dialog 1002 asks before overwriting;
        // otherwise the config is published at once.
        if (ConfigActions.getDefaultSpec().findConfig(owner.selectedConfigName) != null) {
            owner.activity.showDialog(1002);
        } else {
            owner.publishSelectedConfig();
        }
    }
}
