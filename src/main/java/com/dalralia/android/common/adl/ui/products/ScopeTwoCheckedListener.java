/*
 * When the second scope radio button becomes checked, switches the product adapter to scope 2 and
 * resets the empty-list text; the unchecked event does nothing.
 */
package com.dalralia.android.common.adl.ui.products;

import android.widget.CompoundButton;

final class ScopeTwoCheckedListener implements CompoundButton.OnCheckedChangeListener {

	final TopProductsActivity activity;

	ScopeTwoCheckedListener(TopProductsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        if (checked) {
        	activity.adapter.setScope(2);
        	activity.showEmptyMessage();
        }
	}

}
