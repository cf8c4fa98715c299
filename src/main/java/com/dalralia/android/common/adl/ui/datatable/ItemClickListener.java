package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

/** 
 * Listener to open the edit or view dialog
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
	final DataTableListActivity activity;
	
	/** Creates the listener for the given activity. */
	ItemClickListener(DataTableListActivity activity){
		this.activity = activity;
	}
	
	public final void onItemClick(AdapterView parent, View view, int pos, long id) {
		// get the selected row
		JSONObject item = (JSONObject)activity.adapter.getItem(pos);
		// View takes precedence over update; if neither is allowed, the click does nothing. pos
		// indexes the filtered rows, so it matches the row on screen.
		if(activity.schema.allowsAction("view"))
			// go to the view screen
			activity.actions.startView(item);
		else if(activity.schema.allowsAction("update")){
			// go to the edit screen
			activity.actions.startUpdate(item);
		}
		// else do nothing
	}
}
