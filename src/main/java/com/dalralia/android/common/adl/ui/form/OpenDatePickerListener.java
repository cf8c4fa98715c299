/*
 * Opens the shared date picker for this input, passing the field name so InputForm can bind the
 * dialog to it through activeInputName.
 */
package com.dalralia.android.common.adl.ui.form;

import android.view.View;

final class OpenDatePickerListener implements View.OnClickListener {
    final DateTimeInput input;

    OpenDatePickerListener(final DateTimeInput input) {
        this.input = input;
    }

    @Override
    public final void onClick(final View v) {
        // date picker dialog id
        input.host.showDialog(1684878849, input.field.getName());
    }
}
