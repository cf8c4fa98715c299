package com.dalralia.android.common.adl.ui.datatable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.dalralia.android.common.adl.ui.AdlApp;

import org.json.JSONObject;

/**
 * Class that implements DataTable user actions.
 */
public final class DataTableActions {
	private String schemaUrl;
	private String adlScreen;
	
	Activity activity;
	DataTableClient client;
	/** Id of the table the actions apply to. */
	String displayField;
	/** Row data for the pending action. A deletion, in particular, will alter or remove this row. */
	JSONObject pendingRow;
	
	/**
	 * Creates a set of actions for the given activity
	 * client and schema url (from the ADL config that launched this screen).
	 */
	public DataTableActions(Activity activity, DataTableClient client, String schemaUrl, String adlScreen){
		this.activity = activity;
		this.client = client;
		this.schemaUrl = schemaUrl;
		this.adlScreen = adlScreen;
		
		// Text after '#' names the table. A '#' at index 0 is ignored, as is a URL with no '#';
		// the first table in the schema is then used.
		int hash = this.schemaUrl.indexOf('#');
		if(hash > 0){
			displayField = this.schemaUrl.substring(hash+1);
		}
		else
			displayField = ((DataTable)client.getConfig().getTables().get(0)).getId();
	}
	
	/**
	 * Starts the add item screen (with appropriate configuration parameters)
	 */
	public final void startCreate(){
		Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(DataTableUpdateActivity.class));
		intent.putExtra("schemaUrl", schemaUrl);
		intent.putExtra("adlScreen", adlScreen);
		intent.putExtra("action", "create");
		// Each screen uses its own request code: create 1001, view 1002, update 1003.
		activity.startActivityForResult(intent, 1001);
	}
	
	/**
	 * Starts the view item screen (with appropriate configuration parameters)
	 */
	public final void startView(JSONObject item){
		Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(DataTableViewActivity.class));
		intent.putExtra("schemaUrl", schemaUrl);
		intent.putExtra("adlScreen", adlScreen);
		intent.putExtra("itemData", item.toString());
		intent.putExtra("action", "read");
		activity.startActivityForResult(intent, 1002);
	}
	
	/**
	 * Starts the update item screen (with appropriate configuration parameters)
	 */
	public final void startUpdate(JSONObject item){
		Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(DataTableUpdateActivity.class));
		intent.putExtra("schemaUrl", schemaUrl);
		intent.putExtra("adlScreen", adlScreen);
		intent.putExtra("itemData", item.toString());
		intent.putExtra("action", "update");
		activity.startActivityForResult(intent, 1003);
	}
	
	/**
	 * Starts the deletion confirmation dialog.
	 */
	public final void confirmDelete(JSONObject item){
		// store the pending row for later, when we do the actual delete.
		pendingRow = item;
		// show the dialog
		activity.showDialog(1001);
	}
	
	/** Creates a dialog for this activity. */
	public final Dialog createDialog(int id){
		Dialog d;
		
		// Id 1001 is the delete confirmation that confirmDelete shows; any other id gets no
		// dialog.
		switch(id){
			case 1001: {
				// confirm delete
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			    builder.setMessage("Delete row?")
			    	.setPositiveButton("Yes", new ConfirmDeleteListener(this))
			    	.setNegativeButton("No", new CancelDeleteListener(this));
			    d = builder.create();
			} break;	    
			default: d = null;
		}
		return d;
	}

	/** Prepares a dialog that is about to be displayed. */
	protected final void prepareDialog(int id, Dialog dialog) {
		// Rewrites the placeholder "Delete row?" with the name from the row stored by
		// confirmDelete.
		switch(id){
			case 1001: {
				// delete confirmation
				DataTable table = client.getConfig().findTable(displayField);
				// Shows empty text when the row has no name field.
				String name = pendingRow.optString(table.getRowName());
				((AlertDialog)dialog).setMessage("Delete "+name+"?");
			} break;
		}
	}
}
