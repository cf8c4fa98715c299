/*
 * Shows a field's choices as radio buttons built at run time from its list items, which alternate
 * value and label. valuesByButtonId maps each button's view id back to its value. So getContext
 * reports the value rather than the label, and "" when nothing is checked. A text view shows the
 * chosen label in place of the group when setRequired(false) is in effect, and RadioChangeListener
 * and findInput keep it current.
 */
package com.dalralia.android.common.adl.ui.form;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlField;

import java.util.HashMap;
import java.util.Map;

public final class RadioInput extends BaseField {
    protected final RadioGroup radioGroup;
    protected final TextView selectedText;
    /**
     * The keys are Integer button ids, boxed by put and get, and the values are the item strings.
     */
    protected Map valuesByButtonId;

    public RadioInput(final InputForm host, final AdlField field,
            final LinearLayout layout, final int layoutId) {
        super(host, field, layout, layoutId, false);

        this.radioGroup = (RadioGroup) this.view.findViewById(ViewIds.selection);
        this.selectedText = (TextView) this.view.findViewById(ViewIds.valueText);

        this.selectedText.setVisibility(View.GONE);

        // List items come in pairs: value, label
        this.valuesByButtonId = new HashMap();
        // Items come in [value, label] pairs: {"a","A","b","B"} makes two buttons labelled A and B
        // with values a and b. An odd-length array throws ArrayIndexOutOfBoundsException on its
        // last value.
        for (int i = 0; i < field.getListItems().length; i += 2) {
            final String item = field.getListItems()[i];
            final String label = field.getListItems()[(i+1)];
            RadioButton button = new RadioButton(host.getContext());
            button.setText(label);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            this.radioGroup.addView(button, layoutParams);
            this.valuesByButtonId.put(button.getId(), item);
            if ((field.getValue() != null)
                    && (field.getValue().equals(item))) {
                // The button is checked before the listener is attached, so the label is set by
                // hand and no change is reported during construction.
                button.setChecked(true);
                this.selectedText.setText(label);
            }
        }

        this.radioGroup.setOnCheckedChangeListener(new RadioChangeListener(this));
    }

    @Override
    public final String getContext() {
        return (this.radioGroup.getCheckedRadioButtonId() != -1) ? (String) this.valuesByButtonId
                .get(Integer.valueOf(this.radioGroup.getCheckedRadioButtonId()))
                : "";
    }

    @Override
    public final void findInput(final String value) {
        int selectedItemId = -1;
        String label = "";
        // Every button is scanned, so with duplicate values the last match wins. null or an
        // unknown value leaves -1, which clears the selection.
        if (value != null)
            for (int i = 0; i < this.radioGroup.getChildCount(); i++) {
                RadioButton button = (RadioButton) this.radioGroup.getChildAt(i);
                String item = (String) this.valuesByButtonId.get(Integer
                        .valueOf(button.getId()));
                if ((item != null) && (value.equals(item))) {
                    selectedItemId = button.getId();
                    label = button.getText().toString();
                }
            }
        // check runs only on a real change, and it also fires RadioChangeListener and so
        // onValueChanged.
        if (this.radioGroup.getCheckedRadioButtonId() != selectedItemId) {
            this.radioGroup.check(selectedItemId);
            this.selectedText.setText(label);
        }
    }

    @Override
    public final void setRequired(final boolean required1) {
        super.setRequired(required1);
        // true shows the buttons and false shows the label text.
        this.radioGroup.setVisibility(required1 ? View.VISIBLE : View.GONE);
        this.selectedText.setVisibility(required1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void createDialog(final int textColor) {
        super.createDialog(textColor);
        // Only the label takes the color, and -559038737 leaves it unchanged.
        if (textColor != -559038737) {
            this.selectedText.setTextColor(textColor);
        }
    }
}
