package com.dalralia.android.common.adl.ui.datatable;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;

import org.json.JSONArray;

/** Loads a schema and the rows of one of its tables for DataTableListActivity. */
final class DataTableListTask extends BackgroundTask {
	private String schemaUrl;
	private String adlScreen;

	private DataTableClient client;
	private DataTable table;
	private JSONArray rows;

	/** Constructs a task to load the table named by "&lt;schema url&gt;[#&lt;table id&gt;]". */
	DataTableListTask(String schemaUrl, String adlScreen) {
		this.schemaUrl = schemaUrl;
		this.adlScreen = adlScreen;
	}

	@Override
	public final void run() throws Exception {
		// Split as DataTableItemTask does: no '#' (or one at index 0) means the first table.
		int hashPos = schemaUrl.indexOf('#');
		DataTableSchema schema = DataTableSchemaCache.getInstance().getSchema(hashPos > 0 ? schemaUrl.substring(0, hashPos) : schemaUrl);
		if(hashPos > 0)
			table = schema.findTable(schemaUrl.substring(hashPos + 1));
		else
			table = (DataTable)schema.getTables().get(0);

		client = new DataTableClient(schema, AdlApp.getInstance().getAdlGroup().getSection(adlScreen));
		// Reference fields get their items first, so the list can show the referenced rows' names.
		client.resolveReferenceFields(table);
		rows = client.getTable(table.getId()).getJSONArray("rows");
	}

	@Override
	public final void deliverResult(Activity result) {
		DataTableListActivity activity = (DataTableListActivity)result;
		if(getError() == null)
			activity.showRows(client, table, rows);
		else
			activity.showError(ErrorMessages.getUserMessage(getError()));
	}
}
