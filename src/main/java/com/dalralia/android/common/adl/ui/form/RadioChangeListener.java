/*
 * Handles a change of the checked radio button by notifying the owning RadioInput and copying the
 * chosen button's label to its text view.
 */
package com.dalralia.android.common.adl.ui.form;

import android.widget.RadioButton;
import android.widget.RadioGroup;

final class RadioChangeListener implements RadioGroup.OnCheckedChangeListener {
    final RadioInput input;

    RadioChangeListener(final RadioInput input) {
        this.input = input;
    }

    @Override
    public final void onCheckedChanged(final RadioGroup group,
            final int selectedId) {
        // This fires for user taps and for check() calls from RadioInput.findInput. A selectedId
        // of -1 means the selection was cleared, which gives an empty label.
        input.onValueChanged();
        // Keeps the label shown after setRequired(false) in step with the group.
        input.selectedText.setText(selectedId != -1
                ? ((RadioButton) group.findViewById(selectedId)).getText() : "");
    }
}
