package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;

/** Listener to create a new datatable item. */
final class CreateClickListener implements View.OnClickListener {
	final DataTableListActivity activity;
	
	/** Creates the listener for the given activity. */
	CreateClickListener(DataTableListActivity activity){
		this.activity = activity;
	}

	public final void onClick(View v) {
		// Opens the create screen under request code 1001.
		activity.actions.startCreate();
	}
}
