/*
 * Builds one input widget per visible field into a LinearLayout and coordinates them as a form.
 * The constructor maps each field type to an input class and a layout; a "submit" field supplies
 * only the submit text. The date, time and list pickers are shared Activity dialogs. showDialog
 * records which input asked, createDialog builds a generic dialog for each id, and prepareDialog
 * binds that dialog to the input. The remaining methods loop over the inputs for validation,
 * bundle state, stored preferences, display mode, reset and text color.
 */
package com.dalralia.android.common.adl.ui.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlField;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.AppPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class InputForm {
    /**
     * Serves as the Context for child widgets and dialogs, and is used to show dialogs.
     */
    private Activity activity;
    /**
     * Holds the BaseField instances in the order of the fields list, and findInput returns the
     * first match in this order.
     */
    private List inputs;
    /**
     * The name of the last "submit" field seen, or null when there is none.
     */
    private String submitText;
    /**
     * Set by showDialog and read by createDialog and prepareDialog to find the input a dialog
     * belongs to.
     */
    private String activeInputName;

    public InputForm(final Activity activity1, final LinearLayout layout,
            final List fields) {
        this.activity = activity1;

        this.inputs = new ArrayList();
        for (Iterator localIterator = fields.iterator(); localIterator
                .hasNext();) {
            AdlField field = (AdlField) localIterator.next();
            // Type names match ignoring case, so "Date" and "DATE" both build a DateTimeInput.
            if (field.getType().equalsIgnoreCase("submit")) {
                this.submitText = field.getName();
            } else if (!field.isHidden()) {
                BaseField input = null;
                if (field.getType().equalsIgnoreCase("text")) {
                    input = new TextInput(this, field, layout, LayoutIds.TEXT_INPUT);
                } else if (field.getType().equalsIgnoreCase("password")) {
                    input = new TextInput(this, field, layout, LayoutIds.PASSWORD_INPUT);
                } else if (field.getType().equalsIgnoreCase("email")) {
                    input = new EmailInput(this, field, layout, LayoutIds.EMAIL_INPUT);
                } else if (field.getType().equalsIgnoreCase("tel")) {
                    input = new PhoneField(this, field, layout, LayoutIds.PHONE_INPUT);
                } else if (field.getType().equalsIgnoreCase("number")) {
                    input = new RangeField(this, field, layout, LayoutIds.RANGE_INPUT);
                } else if (field.getType().equalsIgnoreCase("textbox")) {
                    input = new TextAreaInput(this, field, layout, LayoutIds.TEXT_AREA_INPUT);
                } else if (field.getType().equalsIgnoreCase("checkbox")) {
                    input = new CheckBoxInput(this, field, layout, LayoutIds.CHECK_BOX_INPUT);
                } else if (field.getType().equalsIgnoreCase("radio")) {
                    input = new RadioInput(this, field, layout, LayoutIds.RADIO_INPUT);
                } else if (field.getType().equalsIgnoreCase("picklist")) {
                    input = new SingleSelectField(this, field, layout, LayoutIds.SELECT_INPUT);
                } else if (field.getType().equalsIgnoreCase("multipicklist")) {
                    input = new MultiSelectField(this, field, layout, LayoutIds.MULTI_SELECT_INPUT);
                } else if (field.getType().equalsIgnoreCase("date")) {
                    // The same class serves date, time and datetime, and the layout decides which
                    // buttons exist.
                    input = new DateTimeInput(this, field, layout, LayoutIds.DATE_INPUT);
                } else if (field.getType().equalsIgnoreCase("time")) {
                    input = new DateTimeInput(this, field, layout, LayoutIds.TIME_INPUT);
                } else if (field.getType().equalsIgnoreCase("datetime")) {
                    input = new DateTimeInput(this, field, layout, LayoutIds.DATE_TIME_INPUT);
                } else if (field.getType().equalsIgnoreCase("header1")) {
                    input = new ReadOnlyField(this, field, layout, LayoutIds.H1);
                } else if (field.getType().equalsIgnoreCase("header2")) {
                    input = new ReadOnlyField(this, field, layout, LayoutIds.H2);
                } else if (field.getType().equalsIgnoreCase("info")) {
                    input = new ReadOnlyField(this, field, layout, LayoutIds.INFO);
                } else {
                    // An unknown type aborts construction of the whole form.
                    throw new IllegalStateException("Unknown input type: "
                            + field.getType());
                }
                // Each input's initial display mode comes from its own saveDefaults().
                input.setRequired(input.saveDefaults());
                this.inputs.add(input);
            }
        }
    }

    public final Context getContext() {
        return this.activity;
    }

    public final void showDialog(int dialogId, String inputName) {
        // This is set first so createDialog and prepareDialog, which look the input up by name,
        // see this field.
        this.activeInputName = inputName;
        this.activity.showDialog(dialogId);
    }

    public final Dialog createDialog(int id) {
        // With no matching active input, no dialog is built and null is returned; an unknown id
        // also returns null.
        if (findInput(this.activeInputName) == null) return null;
        Dialog dialog = null;
        switch (id) {
        case 1684878849: // date picker
            final Activity context1 = this.activity;
            final Calendar c1 = Calendar.getInstance();
            final DatePickerDialog.OnDateSetListener callback = new DateSetForwarder();
            // The dialog opens on today's date until prepareDialog moves it to the field's value.
            // The forwarder sends the result to the listener stored by prepareDatePicker.
            dialog = new DatePickerDialog(context1, callback,
                    c1.get(Calendar.YEAR), c1.get(Calendar.MONTH),
                    c1.get(Calendar.DAY_OF_MONTH));
            break;
        case 1684878850: // time picker
            final Activity context2 = this.activity;
            final Calendar c2 = Calendar.getInstance();
            TimePickerDialog.OnTimeSetListener callback2 = new TimeSetForwarder();
            // The false argument selects a 12-hour clock display.
            dialog = new TimePickerDialog(context2, callback2,
                    c2.get(Calendar.HOUR_OF_DAY),
                    c2.get(Calendar.MINUTE), false);
            break;
        case 1684878852: // single select list
            final Activity context3 = this.activity;
            // The dialog is created with an empty item list. Choices and cancel events go through
            // SingleSelectDialogListener and DialogCancelListener.
            final AlertDialog builder = new AlertDialog.Builder(context3)
                    .setTitle("Select One")
                    .setItems(new CharSequence[0],
                            new SingleSelectDialogListener())
                    .setOnCancelListener(new DialogCancelListener()).create();
            dialog = builder;
            break;
        case 1684878851: // multi select list
            final Activity context4 = this.activity;
            // A plain Dialog is given the multi-select layout, a list adapter, item click handling
            // and a cancel button.
            dialog = new Dialog(context4);
            dialog.setContentView(LayoutIds.MULTI_SELECT_DIALOG);
            ListView list = (ListView) dialog.findViewById(android.R.id.list);
            list.setAdapter(new MultiSelectAdapter(context4));
            list.setOnItemClickListener(new ItemClickListener());
            Button cancelButton = (Button) dialog
                    .findViewById(ViewIds.cancelButton);
            cancelButton.setOnClickListener(new CancelClickListener(dialog));
            break;
        }
        return dialog;
    }

    public final void prepareDialog(final int id, final Dialog dialog) {
        BaseField input = findInput(this.activeInputName);
        if (input == null)
            return;
        switch (id) {
        case 1684878849: // date picker
            // Each case checks the input type, so an id paired with a different kind of input
            // leaves the dialog unchanged.
            if (input instanceof DateTimeInput) {
                final DateTimeInput dateOption = (DateTimeInput) input;
                dateOption.prepareDatePicker(dialog);
            }
            break;
        case 1684878850: // time picker
            if (input instanceof DateTimeInput) {
                final DateTimeInput timeOption = (DateTimeInput) input;
                timeOption.prepareTimePicker(dialog);
            }
            break;
        case 1684878852: // single select list
            if (input instanceof SingleSelectField) {
                final SingleSelectField listOption = (SingleSelectField) input;
                listOption.prepareDialog(dialog);
            }
            break;
        case 1684878851: // multi select list
            if (input instanceof MultiSelectField) {
                final MultiSelectField listOption = (MultiSelectField) input;
                listOption.prepareDialog(dialog);
            }
            break;
        }
    }

    public final void validateAll() {
        for (Iterator localIterator = this.inputs.iterator(); localIterator
                .hasNext();) {
            BaseField input = (BaseField) localIterator.next();
            input.validateAll();
        }
    }

    /**
     * Stops at the first input whose makeReadOnly() is false; an empty form counts as valid.
     */
    public final boolean isValid() {
        boolean valid = true;
        for (Iterator localIterator = this.inputs.iterator(); localIterator
                .hasNext();) {
            BaseField input = (BaseField) localIterator.next();
            if (!input.makeReadOnly()) {
                valid = false;
                break;
            }
        }
        return valid;
    }

    public final BaseField findInput(final String name) {
        if (name != null) {
            for (Iterator localIterator = this.inputs.iterator(); localIterator
                    .hasNext();) {
                BaseField input = (BaseField) localIterator.next();
                // Names are compared exactly, with case mattering, and a null name returns null
                // without searching.
                if (input.loadDefaults().getName().equals(name)) {
                    return input;
                }
            }
        }
        return null;
    }

    public final String getSubmitText() {
        return this.submitText;
    }

    public final void saveState(final Bundle state) {
        for (Iterator localIterator = this.inputs.iterator(); localIterator
                .hasNext();) {
            BaseField input = (BaseField) localIterator.next();
            // Each key is "input." plus the field name, for example "input.email", and holds the
            // input's current getContext().
            state.putString("input." + input.loadDefaults().getName(),
                    input.getContext());
        }
    }

    public final void restoreState(final Bundle state) {
        for (Iterator localIterator = this.inputs.iterator(); localIterator
                .hasNext();) {
            BaseField input = (BaseField) localIterator.next();
            String value = state.getString("input."
                    + input.loadDefaults().getName());
            // An input with no saved entry keeps its current value.
            if (value != null)
                input.findInput(value);
        }
    }

    public final void loadDefaults() {
        AppPreferences prefs = AdlApp.getInstance().getPrefs();
        Map userData = AdlApp.getInstance().getUserDataUnchecked().getProperties();
        for (Iterator localIterator = this.inputs.iterator(); localIterator
                .hasNext();) {
            BaseField input = (BaseField) localIterator.next();
            // A stored preference wins. The user data properties are used only when no preference
            // exists, and an input with neither keeps its value.
            String value = prefs.getString(input.loadDefaults().getName(),
                    null);
            if (value == null) {
                value = (String) userData.get(input.loadDefaults().getName());
            }
            if (value != null)
                input.findInput(value);
        }
    }

    public final boolean saveDefaults() {
        boolean propertiesValid = false;
        AppPreferences prefs = AdlApp.getInstance().getPrefs();
        for (Iterator localIterator = this.inputs.iterator(); localIterator
                .hasNext();) {
            BaseField input = (BaseField) localIterator.next();
            // An absent preference falls back to loadDefaults().getValue(), so an unchanged field
            // is not written. For example, a check box whose value is "0" and is still unchecked
            // reports "0" and is skipped.
            String value = prefs.getString(input.loadDefaults().getName(),
                    input.loadDefaults().getValue());
            if ((value == null) || (!value.equals(input.getContext()))) {
                prefs.putString(input.loadDefaults().getName(),
                        input.getContext());
                // The method reports true if at least one preference was written.
                propertiesValid = true;
            }
        }
        return propertiesValid;
    }

    public final void makeReadOnly() {
        for (Iterator localIterator = this.inputs.iterator(); localIterator
                .hasNext();) {
            BaseField input = (BaseField) localIterator.next();
            // Every input is switched to its display without the editing widget.
            input.setRequired(false);
        }
    }

    public final void resetAll() {
        for (Iterator localIterator = this.inputs.iterator(); localIterator
                .hasNext();) {
            BaseField input = (BaseField) localIterator.next();
            input.resetAll();
        }
    }

    public final void applyDefaultTextColor() {
        for (Iterator localIterator = this.inputs.iterator(); localIterator
                .hasNext();) {
            BaseField input = (BaseField) localIterator.next();
            // Only a color of -559038737 would leave an input's value labels unchanged, so -1 is
            // applied to them.
            input.createDialog(-1);
        }
    }

    public final void refreshLayout() {
        for (Iterator localIterator = this.inputs.iterator(); localIterator
                .hasNext();) {
            BaseField input = (BaseField) localIterator.next();
            input.applyDefaultTextColor();
        }
    }
}
