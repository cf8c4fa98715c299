/*
 * Edits a date, a time or both as milliseconds, and the layout decides the mode by providing a
 * date button, a time button or both. The value and the optional min and max bounds are parsed
 * through DateUtils with the field's format, and 0 stands for unset in all three. A button click
 * asks InputForm to show a shared picker dialog. prepareDatePicker or prepareTimePicker then
 * stores a static listener for this input, which DateSetForwarder or TimeSetForwarder call when
 * the user confirms. refreshLayout rebuilds the button captions and the read-only text after each
 * change.
 */
package com.dalralia.android.common.adl.ui.form;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlField;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateTimeInput extends BaseField {
    /**
     * Either button may be missing from the layout; whether each one is present is passed to
     * DateUtils and also picks the display formats.
     */
    protected final Button dateButton;
    protected final Button timeButton;
    protected final TextView valueText;
    /**
     * 0 means no value: the buttons show "Set Date" and "Set Time", and the pickers open on the
     * current time.
     */
    protected long millis;
    /**
     * 0 means no lower bound, just as 0 in maxMillis means no upper bound.
     */
    protected long minMillis;
    protected long maxMillis;
    /**
     * These are static so the forwarders, created once with the dialog, can reach the input that
     * last prepared it. Each prepare call replaces the previous listener.
     */
    static DatePickerDialog.OnDateSetListener dateSetListener;
    static TimePickerDialog.OnTimeSetListener timeSetListener;

    public DateTimeInput(final InputForm host, final AdlField field,
            final LinearLayout layout, final int layoutId) {
        super(host, field, layout, layoutId, false);

        this.dateButton = (Button) this.view.findViewById(ViewIds.dateButton);
        this.timeButton = (Button) this.view.findViewById(ViewIds.timeButton);
        this.valueText = (TextView) this.view.findViewById(ViewIds.valueText);

        valueText.setVisibility(View.GONE);
        if (dateButton != null) {
            dateButton.setOnClickListener(new OpenDatePickerListener(this));
        }
        if (timeButton != null) {
            timeButton.setOnClickListener(new OpenTimePickerListener(this));
        }

        millis = DateUtils.parseDate(this.field.getValue(),
                this.field.getFormat(), dateButton != null, timeButton != null);
        // A bound stays 0, and so is not checked, when the field gives null or an empty string.
        if ((field.getMin() != null) && (!field.getMin().equals(""))) {
            minMillis = DateUtils.parseDate(this.field.getMin(),
                    this.field.getFormat(), dateButton != null, timeButton != null);
        }
        if ((field.getMax() != null) && (!field.getMax().equals(""))) {
            maxMillis = DateUtils.parseDate(this.field.getMax(),
                    this.field.getFormat(), dateButton != null, timeButton != null);
        }

        refreshLayout();
    }

    @Override
    public final String getContext() {
        return DateUtils.formatDate(millis,
                this.field.getFormat(), dateButton != null, timeButton != null);
    }

    @Override
    public final void findInput(final String value) {
        // A null or empty value clears the stored value to 0.
        long newDate = 0L;
        if ((value != null) && (!value.equals("")))
            newDate = DateUtils.parseDate(value,
                    this.field.getFormat(), dateButton != null, timeButton != null);
        // No widget listener fires here, so onValueChanged is called directly, and only on a real
        // change.
        if (millis != newDate) {
            millis = newDate;
            refreshLayout();
            onValueChanged();
        }
    }

    @Override
    public final void setRequired(final boolean required1) {
        super.setRequired(required1);
        if (dateButton != null) {
            dateButton.setVisibility(required1 ? View.VISIBLE : View.GONE);
        }
        if (timeButton != null) {
            timeButton.setVisibility(required1 ? View.VISIBLE : View.GONE);
        }
        valueText.setVisibility(required1 ? View.GONE : View.VISIBLE);
    }

    public final void prepareDatePicker(final Dialog dialog) {
        dateSetListener = new DateSetListener(this);
        // With no value set, the picker opens on today's date.
        Calendar cal = Calendar.getInstance();
        if (millis != 0L) {
            cal.setTimeInMillis(millis);
        }
        ((DatePickerDialog) dialog).updateDate(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    public final void prepareTimePicker(final Dialog dialog) {
        timeSetListener = new TimeSetListener(this);
        Calendar cal = Calendar.getInstance();
        if (millis != 0L) {
            cal.setTimeInMillis(millis);
        }
        ((TimePickerDialog) dialog).updateTime(cal
                .get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    @Override
    public final void validateAll() {
        super.validateAll();
        // The bound checks run only when the base validation passed, saveDefaults() holds and the
        // field is visible.
        if ((valid) && (saveDefaults())
                && (view.getVisibility() == View.VISIBLE)) {
            DateFormat format = null;
            if ((dateButton != null)
                    && (timeButton != null)) {
                format = DateFormat.getDateTimeInstance(
                        DateFormat.MEDIUM, DateFormat.MEDIUM);
            } else if (dateButton != null) {
                format = DateFormat.getDateInstance(DateFormat.MEDIUM);
            } else {
                format = DateFormat.getTimeInstance(DateFormat.MEDIUM);
            }
            // Each bound is checked only when set (non-zero).
            if ((minMillis != 0L) && (millis < minMillis)) {
                // Only one bound is reported. An unset value of 0 fails any positive minimum,
                // because 0 is below it.
                showError("Value must be later than or equal to "
                        + format.format(new Date(minMillis)));
                valid = false;
            } else if ((maxMillis != 0L) && (millis > maxMillis)) {
                showError("Value must be earlier than or equal to "
                        + format.format(new Date(maxMillis)));
                valid = false;
            }
        }
    }

    @Override
    public final void createDialog(final int textColor) {
        super.createDialog(textColor);
        // Only the value text takes the color, and -559038737 leaves it unchanged.
        if (textColor != -559038737) {
            this.valueText.setTextColor(textColor);
        }
    }

    final void refreshLayout() {
        // A part stays empty for a missing button or an unset value. So a date-only field shows
        // the date followed by a space, and an unset field shows a single space.
        String datePart = "";
        String timePart = "";
        if (dateButton != null) {
            if (millis != 0L) {
                // This uses the default locale's medium style, the same style validateAll uses in
                // its error messages.
                datePart = DateFormat.getDateInstance(DateFormat.MEDIUM)
                        .format(new Date(millis));
                dateButton.setText(datePart);
            } else {
                dateButton.setText("Set Date");
            }
        }
        if (timeButton != null) {
            if (millis != 0L) {
                timePart = DateFormat.getTimeInstance(DateFormat.MEDIUM)
                        .format(new Date(millis));
                timeButton.setText(timePart);
            } else {
                timeButton.setText("Set Time");
            }
        }
        valueText.setText(datePart + " " + timePart);
    }
}
