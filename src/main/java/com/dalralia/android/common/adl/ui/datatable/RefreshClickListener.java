package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;

/** Listener to refresh/download the current datatable. */
final class RefreshClickListener implements View.OnClickListener {
	final DataTableListActivity activity;
	
	/** Creates the listener for the given activity. */
	RefreshClickListener(DataTableListActivity activity){
		this.activity = activity;
	}

	public final void onClick(View v) {
		// The listener holds no state; reloading is left to the activity.
		activity.refreshList();
	}
}
