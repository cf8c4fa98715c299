/*
 * Opens the shared time picker for this input, passing the field name so InputForm can bind the
 * dialog to it through activeInputName.
 */
package com.dalralia.android.common.adl.ui.form;

import android.view.View;

final class OpenTimePickerListener implements View.OnClickListener {
    final DateTimeInput input;

    OpenTimePickerListener(final DateTimeInput input) {
        this.input = input;
    }

    @Override
    public final void onClick(final View v) {
        // time picker dialog id
        input.host.showDialog(1684878850, input.field.getName());
    }
}
