/*
 * Turns the text input's edit box into a multi-line box whose height is the field's row count.
 */
package com.dalralia.android.common.adl.ui.form;

import android.widget.LinearLayout;

import com.dalralia.android.common.adl.AdlField;

public final class TextAreaInput extends TextInput {
    public TextAreaInput(final InputForm host, final AdlField field,
            final LinearLayout layout, final int layoutId) {
        super(host, field, layout, layoutId);

        this.editText.setSingleLine(false);
        this.editText.setLines(this.field.getRows());
    }
}
