/*
 * Handles the Yes button of the delete confirmation dialog. It closes the dialog and builds a
 * DeleteTask from the client, table id and row stored in the shared DataTableActions. It then runs
 * that task through whichever of the three activity types hosts the screen.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.content.DialogInterface;

import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.adl.ui.activity.AdlTabActivity;

/** Listener to delete a DataTable item. */
final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	private final DataTableActions actions;
	
	/** Creates a listener to delete the given item. */
	ConfirmDeleteListener(DataTableActions actions){
		this.actions = actions;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		// pendingRow is read at click time, so the task deletes whatever row confirmDelete stored
		// most recently.
		DeleteTask deleteTask = new DeleteTask(actions.client, actions.displayField, actions.pendingRow);
		// Any other host activity type throws IllegalStateException instead of starting the
		// delete.
		if(actions.activity instanceof AdlActivity)
			((AdlActivity)actions.activity).dispatchAction(deleteTask, "Deleting");
		else if(actions.activity instanceof AdlListActivity)
			((AdlListActivity)actions.activity).dispatchAction(deleteTask, "Deleting");
		else if(actions.activity instanceof AdlTabActivity)
			((AdlTabActivity)actions.activity).dispatchAction(deleteTask, "Deleting");
		else
			throw new IllegalStateException("Cannot start task from activity " + actions.activity);
	}
}
