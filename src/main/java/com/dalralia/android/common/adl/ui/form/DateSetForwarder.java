/*
 * Receives the shared date picker's result and hands it to whichever listener
 * DateTimeInput.prepareDatePicker last stored in the static field, doing nothing while none is
 * set.
 */
package com.dalralia.android.common.adl.ui.form;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class DateSetForwarder implements DatePickerDialog.OnDateSetListener {
    @Override
    public final void onDateSet(final DatePicker view, final int year,
            final int monthOfYear, final int dayOfMonth) {
        if (DateTimeInput.dateSetListener != null)
            DateTimeInput.dateSetListener.onDateSet(view, year, monthOfYear, dayOfMonth);
    }
}
