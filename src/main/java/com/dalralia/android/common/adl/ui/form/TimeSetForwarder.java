/*
 * Receives the shared time picker's result and hands it to the listener that
 * DateTimeInput.prepareTimePicker last stored, doing nothing while none is set.
 */
package com.dalralia.android.common.adl.ui.form;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class TimeSetForwarder implements TimePickerDialog.OnTimeSetListener {
    @Override
    public final void onTimeSet(final TimePicker view, final int hourOfDay,
            final int minute) {
        if (DateTimeInput.timeSetListener != null)
            DateTimeInput.timeSetListener.onTimeSet(view, hourOfDay, minute);
    }
}
