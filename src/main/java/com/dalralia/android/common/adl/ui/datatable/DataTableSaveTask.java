/*
 * Background task that sends one row to the client. It sends the row as a new row when create is
 * set and as an update otherwise, then passes the saved row or an error message back to
 * DataTableUpdateActivity.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;

import org.json.JSONArray;
import org.json.JSONObject;

/** Creates or updates a row for DataTableUpdateActivity. */
final class DataTableSaveTask extends BackgroundTask {
	private DataTableClient client;
	private String tableId;
	private JSONObject row;
	private boolean create;
	private JSONObject result;

	DataTableSaveTask(DataTableClient client, String tableId, JSONObject row, boolean create) {
		this.client = client;
		this.tableId = tableId;
		this.row = row;
		this.create = create;
	}

	@Override
	public final void run() {
		result = create ? client.createRow(tableId, row) : client.updateRow(tableId, row);
	}

	@Override
	public final void deliverResult(Activity result) {
		// The parameter is the activity, while this.result is the client's answer from run.
		DataTableUpdateActivity activity = (DataTableUpdateActivity)result;
		if(getError() == null){
			// The server answers with the saved row; without one, the sent row stands.
			JSONArray rows = this.result.optJSONArray("rows");
			// For example, an answer {"rows":[{"id":5}]} yields {"id":5}; an empty or missing rows
			// array yields the row that was sent.
			activity.showSaved(rows != null && rows.length() > 0 ? rows.optJSONObject(0) : row);
		}
		else
			activity.showError(ErrorMessages.getUserMessage(getError()));
	}
}
