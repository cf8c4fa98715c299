/*
 * Reacts to the check box being toggled by notifying the owning CheckBoxInput and updating its
 * Yes/No label.
 */
package com.dalralia.android.common.adl.ui.form;

import android.widget.CompoundButton;

final class CheckBoxChangeListener implements CompoundButton.OnCheckedChangeListener {
    final CheckBoxInput input;

    CheckBoxChangeListener(final CheckBoxInput input) {
        this.input = input;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView,
            final boolean isChecked) {
        // This fires for user taps and also for setChecked calls from CheckBoxInput.findInput.
        input.onValueChanged();
        input.valueText.setText(input.checkBox.isChecked() ? "Yes" : "No");
    }
}
