package com.dalralia.android.common.adl.ui.datatable;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;

import org.json.JSONObject;

/**
 * Encapsulates a background task that affects a DataTable item.
 */
abstract class DataTableTask extends BackgroundTask {
	protected DataTableClient client;
	protected String key;
	protected JSONObject row;
	
	/**
	 * Creates the task.
	 * @param client The datatable client.
	 * @param key The key to the datatable.
	 * @param row The item to perform the action on.
	 */
	public DataTableTask(DataTableClient client, String key, JSONObject row){
		this.client = client;
		this.key = key;
		this.row = row;
	}
	
	/** Applies the successful action to the activity/adapter list of rows. */
	public abstract void applyAction(DataTableActions actions);
	
	/**
	 * Displays the result of the action on the given activity.
	 */
	@Override
	public final void deliverResult(Activity activity) {
        // A null error means run() completed; only then is applyAction called. Only list and view
        // activities supply actions, and any other activity throws.
        if(getError() == null){
        	DataTableActions actions;
        	if(activity instanceof DataTableListActivity)
        		actions = ((DataTableListActivity)activity).getActions();
        	else if(activity instanceof DataTableViewActivity)
        		actions = ((DataTableViewActivity)activity).getActions();
        	else
        		throw new IllegalStateException("Cannot determine actions for activity " + activity);
        	applyAction(actions);
		} else {
			// On failure no action is applied; the user sees only a long toast.
			Toast.makeText(activity, "Error: " + ErrorMessages.getUserMessage(getError()), Toast.LENGTH_LONG).show();
		}
	}
}
