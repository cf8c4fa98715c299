/*
 * Reports every edit of a TextInput's edit box, including setText calls from findInput, and copies
 * the text to its read-only mirror.
 */
package com.dalralia.android.common.adl.ui.form;

import android.text.Editable;
import android.text.TextWatcher;

final class TextChangeWatcher implements TextWatcher {
    final TextInput input;

    TextChangeWatcher(final TextInput input) {
        this.input = input;
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        input.onValueChanged();
        // The mirror gets the untrimmed text, while getContext reports it trimmed.
        input.mirrorText.setText(input.editText.getText());
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start,
            final int count, final int after) {
    	// do nothing
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start,
            final int before, final int count) {
    	// do nothing
    }
}
