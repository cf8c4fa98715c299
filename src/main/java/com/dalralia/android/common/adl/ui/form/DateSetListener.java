/*
 * Applies a picked date to one DateTimeInput by changing the year, month and day of its millis
 * while keeping the time of day, then refreshes its labels.
 */
package com.dalralia.android.common.adl.ui.form;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final DateTimeInput input;

    DateSetListener(final DateTimeInput input) {
        this.input = input;
    }

    @Override
    public final void onDateSet(final DatePicker view, final int year,
            final int monthOfYear, final int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // Starting from the current value keeps the hours, minutes and seconds. An unset value of
        // 0 starts from the epoch instant in the local zone.
        c.setTimeInMillis(input.millis);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        input.millis = c.getTimeInMillis();
        input.refreshLayout();
    }
}
