/*
 * Dialog button handler that finishes the HomeActivity passed to its constructor, without
 * dismissing or cancelling the dialog first.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

/** onClick action for allowing application exit */
final class ExitClickListener implements DialogInterface.OnClickListener {
    ExitClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }

    final HomeActivity activity;
}
