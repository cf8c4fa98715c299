/*
 * Text input for email addresses that reports its value lowercased and rejects non-empty text that
 * does not fully match emailPattern. It shows a contact badge for the address when saveDefaults()
 * is false and the text is not blank. getSubmitText updates the badge after each change, after
 * findInput and after setRequired.
 */
package com.dalralia.android.common.adl.ui.form;

import android.provider.ContactsContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlField;

import java.util.regex.Pattern;

public final class EmailInput extends TextInput {
    private final Pattern emailPattern = Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    private QuickContactBadge contactBadge;

    public EmailInput(final InputForm host, final AdlField field,
            final LinearLayout layout, final int layoutId) {
        super(host, field, layout, layoutId);
        this.contactBadge = (QuickContactBadge) this.view.findViewById(ViewIds.contactBadge);
        this.contactBadge.setMode(ContactsContract.QuickContact.MODE_LARGE);
        this.contactBadge.setVisibility(View.GONE);
    }

    @Override
    public final void onValueChanged() {
        getSubmitText();
        super.onValueChanged();
    }

    @Override
    public final String getContext() {
        return super.getContext().toLowerCase();
    }

    @Override
    public final void findInput(final String value) {
        if (((super.getContext().toLowerCase() == null) && (value != null))
                || ((super.getContext().toLowerCase() != null) && (value == null))
                || ((super.getContext().toLowerCase() != null)
                    && (!super.getContext().toLowerCase().equals(value)))) {
            super.findInput(value);
            getSubmitText();
        }
    }

    @Override
    public final void setRequired(final boolean required1) {
        super.setRequired(required1);
        getSubmitText();
    }

    @Override
    public final void validateAll() {
        super.validateAll();
        // Only non-empty text is checked, and only when makeReadOnly() and saveDefaults() hold and
        // the view is visible.
        if ((makeReadOnly()) && (saveDefaults())
                && (this.view.getVisibility() == View.VISIBLE)
                && (!super.getContext().toLowerCase().equals(""))
                && (!this.emailPattern.matcher(super.getContext().toLowerCase()).matches())) {
            showError("Value must be a valid email address.");
            this.valid = false;
        }
    }

    // Shows the contact badge for the entered address when not editing
    private void getSubmitText() {
        if ((!saveDefaults())
                && (super.getContext().toLowerCase() != null)
                && (!super.getContext().toLowerCase().trim().equals(""))) {
            this.contactBadge.setVisibility(View.VISIBLE);
            // The second argument makes the badge look up the contact lazily, when it is tapped.
            this.contactBadge.assignContactFromEmail(super.getContext().toLowerCase(), true);
        } else {
            this.contactBadge.setVisibility(View.GONE);
        }
    }
}
