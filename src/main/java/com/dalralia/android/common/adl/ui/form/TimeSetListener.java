/*
 * Applies a picked hour and minute to one DateTimeInput, keeping the date, seconds and
 * milliseconds of its current value, then refreshes its labels.
 */
package com.dalralia.android.common.adl.ui.form;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final DateTimeInput input;

    TimeSetListener(final DateTimeInput input) {
        this.input = input;
    }

    @Override
    public final void onTimeSet(final TimePicker view, final int hourOfDay,
            final int minute) {
        Calendar c = Calendar.getInstance();
        // An unset value of 0 starts from the epoch instant in the local zone, so the date part
        // becomes that day.
        c.setTimeInMillis(input.millis);
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        input.millis = c.getTimeInMillis();
        input.refreshLayout();
    }
}
