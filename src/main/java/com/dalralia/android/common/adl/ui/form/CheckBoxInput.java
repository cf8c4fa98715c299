/*
 * Presents a form field as a check box whose value is stored as the strings "1" and "0", with a
 * Yes/No label shown in place of the box when setRequired(false) is in effect. The initial value
 * and any value passed to findInput are read by the same rule. null, "", "0" and, ignoring case,
 * "f", "false", "n" and "no" mean unchecked, and anything else means checked.
 * CheckBoxChangeListener keeps the label in step and reports changes made after construction.
 */
package com.dalralia.android.common.adl.ui.form;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlField;

public final class CheckBoxInput extends BaseField {
    protected final CheckBox checkBox;
    protected final TextView valueText;

    public CheckBoxInput(final InputForm host, final AdlField field,
            final LinearLayout layout, final int layoutId) {
        super(host, field, layout, layoutId, false);

        this.checkBox = (CheckBox) this.view.findViewById(ViewIds.selection);
        this.valueText = (TextView) this.view.findViewById(ViewIds.valueText);

        // The label starts hidden, and setRequired later decides whether the box or the label is
        // shown.
        valueText.setVisibility(View.GONE);

        // Initial state from the field's value
        checkBox.setChecked(field.getValue() != null
                && (!field.getValue().equals(""))
                && (!field.getValue().equals("0"))
                && (!field.getValue().equalsIgnoreCase("f"))
                && (!field.getValue().equalsIgnoreCase("false"))
                && (!field.getValue().equalsIgnoreCase("n"))
                && (!field.getValue().equalsIgnoreCase("no")));
        // The listener is attached only afterwards, so the label is set here by hand. A value of "
        // no" with a leading space is not in the unchecked list, so it shows "Yes".
        valueText.setText(checkBox.isChecked() ? "Yes" : "No");

        checkBox.setOnCheckedChangeListener(new CheckBoxChangeListener(this));
    }

    @Override
    public final String getContext() {
        return this.checkBox.isChecked() ? "1" : "0";
    }

    @Override
    public final void findInput(final String value) {
        boolean selected = (value != null) && (!value.equals(""))
                && (!value.equals("0")) && (!value.equalsIgnoreCase("f"))
                && (!value.equalsIgnoreCase("false"))
                && (!value.equalsIgnoreCase("n"))
                && (!value.equalsIgnoreCase("no"));
        // setChecked runs only on a real change, so the listener and onValueChanged fire only
        // then; findInput("1") on a checked box does nothing.
        if (this.checkBox.isChecked() != selected) {
            this.checkBox.setChecked(selected);
        }
    }

    @Override
    public final void setRequired(final boolean required1) {
        super.setRequired(required1);
        // true shows the editable box and false shows the Yes/No label instead.
        this.checkBox.setVisibility(required1 ? View.VISIBLE : View.GONE);
        this.valueText.setVisibility(required1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void createDialog(final int textColor) {
        super.createDialog(textColor);
        // Only the label takes the color, and -559038737 leaves it unchanged.
        if (textColor != -559038737) {
            this.valueText.setTextColor(textColor);
        }
    }
}
