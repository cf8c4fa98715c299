/*
 * Single-line text field backed by an EditText, with a TextView mirror shown in its place when
 * setRequired(false) is in effect. getContext returns the trimmed text, and TextChangeWatcher
 * reports edits and keeps the mirror updated.
 */
package com.dalralia.android.common.adl.ui.form;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlField;

public class TextInput extends BaseField {
    protected final EditText editText;
    protected final TextView mirrorText;

    public TextInput(final InputForm host, final AdlField field,
            final LinearLayout layout, final int layoutId) {
        super(host, field, layout, layoutId, false);

        this.editText = (EditText) this.view.findViewById(ViewIds.selection);
        this.editText.setHint(field.getHint());
        this.editText.setText(field.getValue());
        // The watcher is attached after the initial setText, so filling in the field's value is
        // not reported as a change.
        this.editText.addTextChangedListener(new TextChangeWatcher(this));

        this.mirrorText = (TextView) this.view.findViewById(ViewIds.valueText);
        this.mirrorText.setText(field.getValue());
        this.mirrorText.setVisibility(View.GONE);
    }

    @Override
    public String getContext() {
        return this.editText.getText().toString().trim();
    }

    @Override
    public void findInput(final String value) {
        // The trimmed text is never null, so only a null or different value is written. For
        // example, current text "  abc " and value "abc" leave the box untouched.
        if (((getContext() == null) && (value != null))
                || ((getContext() != null) && (value == null))
                || ((getContext() != null)
                    && (!getContext().equals(value)))) {
            this.editText.setText(value);
            this.mirrorText.setText(value);
        }
    }

    @Override
    public void setRequired(final boolean required1) {
        super.setRequired(required1);
        // Visibility follows the required flag the base class stored, not the parameter.
        this.editText.setVisibility(this.required ? View.VISIBLE : View.GONE);
        this.mirrorText.setVisibility(this.required ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void createDialog(final int textColor) {
        super.createDialog(textColor);
        // Only the mirror takes the color, and -559038737 leaves it unchanged.
        if (textColor != -559038737) {
            this.mirrorText.setTextColor(textColor);
        }
    }
}
