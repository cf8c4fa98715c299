/*
 * Closes the dialog whose button was pressed; TriviaForm uses it for the Ok button of its result
 * dialog.
 */
package com.dalralia.android.common.adl.ui.plugin.games;

import android.content.DialogInterface;

final class DismissClickListener implements android.content.DialogInterface.OnClickListener {
    final TriviaForm form;

    DismissClickListener(TriviaForm form) {
        super();
        this.form = form;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
