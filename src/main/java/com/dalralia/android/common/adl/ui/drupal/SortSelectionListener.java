/*
 * Passes the position the user selects straight to the list adapter as its sort setting, so the
 * order of choices must match the adapter's sort positions.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.view.View;
import android.widget.AdapterView;

/** Sets sort preference. */
final class SortSelectionListener implements AdapterView.OnItemSelectedListener {
	final DrupalNodeListActivity activity;
	
	SortSelectionListener(DrupalNodeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
		// Set sort order on adapter
		activity.adapter.setSortBy(position);
	}

	@Override
	public final void onNothingSelected(AdapterView adapterView) {
		// No effect
	}
}
