/*
 * Click handler that closes the form screen by finishing its AutoFormActivity, without submitting
 * anything.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

final class AutoFormCancelClickListener implements View.OnClickListener {
    final AutoFormActivity activity;

    AutoFormCancelClickListener(AutoFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
