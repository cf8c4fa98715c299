/*
 * Writes each edit of the quantity field into the owner's item as it happens.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

/**
 * Updates the item quantity of a {@link ConfigItemView2} while its quantity field is edited.
 */
final class QuantityTextWatcher implements TextWatcher {
	final ConfigItemView2 owner;

	QuantityTextWatcher(final ConfigItemView2 owner) {
		this.owner = owner;
	}

	public final void afterTextChanged(final Editable s) {
		// Nothing
	}

	public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		// Nothing
	}

	public final void onTextChanged(final CharSequence chars, final int start, final int before, final int count) {
		// Empty text resets the quantity to 1. Text that does not parse shows a toast and keeps
		// the previous quantity, and zero or negative numbers are stored as typed for
		// validateQuantity to reject.
		if (chars.length() > 0) {
			try {
				owner.item.setQuantity(Integer.parseInt(chars.toString()));
			} catch (NumberFormatException e) {
				Toast.makeText(owner.quantityEdit.getContext(), "Quantity is not a valid number", Toast.LENGTH_LONG).show();
			}
		} else {
			owner.item.setQuantity(1);
		}
	}
}
