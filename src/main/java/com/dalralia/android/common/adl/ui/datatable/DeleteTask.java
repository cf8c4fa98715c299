package com.dalralia.android.common.adl.ui.datatable;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Delete a single datatable item.
 */
final class DeleteTask extends DataTableTask {
	
	/** Constructs a task to delete the given item identifier. */
	public DeleteTask(DataTableClient client, String key, JSONObject row){
		super(client, key, row);
	}
	
	@Override
	public final void run() {
		// key is the table id. deleteRow also evicts that table's cached rows after success.
		client.deleteRow(key, row);
	}
	
	/** Applies the successful action to the activity/adapter list of rows. */
	@Override
	public final void applyAction(DataTableActions actions){
		Toast.makeText(actions.activity.getBaseContext(), "Item has been deleted.", Toast.LENGTH_SHORT).show();
		// Only the view screen closes, with result 1001; a list screen just shows the toast.
		if(actions.activity instanceof DataTableViewActivity){
			actions.activity.setResult(1001);
			actions.activity.finish();
		}
	}

}
