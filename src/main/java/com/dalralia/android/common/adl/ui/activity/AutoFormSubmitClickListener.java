/*
 * Click handler that passes form submission to AutoFormActivity's static submitForm, with the
 * activity it was built with.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

final class AutoFormSubmitClickListener implements View.OnClickListener {
    final AutoFormActivity activity;

    AutoFormSubmitClickListener(AutoFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AutoFormActivity.submitForm(activity);
    }
}
