package com.dalralia.android.common.adl.ui.datatable;

import android.content.DialogInterface;

/** Listener to cancel the delete operation. */
final class CancelDeleteListener implements DialogInterface.OnClickListener {
	private final DataTableActions actions;
	
	/** Creates a listener to cancel deleting an item. */
	CancelDeleteListener(DataTableActions actions){
		this.actions = actions;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		// pendingRow stays set; the next confirmDelete overwrites it.
		dialog.cancel();
	}
}
