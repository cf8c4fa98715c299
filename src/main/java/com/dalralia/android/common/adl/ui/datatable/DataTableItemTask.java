package com.dalralia.android.common.adl.ui.datatable;

import android.app.Activity;
import android.os.Bundle;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;

import java.io.IOException;

/**
 * Encapsulates a background task to download/display a datatable table.
 */
final class DataTableItemTask extends BackgroundTask {
	private String key;
	private String adlScreen;
	private Bundle extras;
	
	private DataTableClient client;
	private DataTable schemaField;
	private DataTableSchema schema;
	
	/** Constructs a task to fetch the given datatable (in &#060;schemaname&#062;#&#060;tablename&#062; format). */
	public DataTableItemTask(String key, String adlScreen, Bundle extras){
		this.key = key;
		this.adlScreen = adlScreen;
		this.extras = extras;

	}
	
	@Override
	public final void run() throws ApiException, IOException {
		String schemaName, tableName;

		// The key is "schema#table". A '#' at index 0, or no '#' at all, makes the whole key the
		// schema name, and the first table in the schema is used.
		int hashPos = key.indexOf('#');
		if(hashPos > 0){
			schemaName = key.substring(0, hashPos);
			tableName = key.substring(hashPos + 1);
		}
		else {
			schemaName = key;
			tableName = null;
		}
		
		schema = DataTableSchemaCache.getInstance().getSchema(schemaName);
		
		// if we were not given a table name from the url, 
		// try using the first table in the schema:
		if(tableName == null){
			schemaField = (DataTable)schema.getTables().get(0);
		}
		else {
			schemaField = schema.findTable(tableName);
		}
		
		AdlSection section = AdlApp.getInstance().getAdlGroup().getSection(adlScreen);
		// The screen's AdlSection serves as the credential store.
		client = new DataTableClient(schema, section);
		// Reference-field list items are resolved here, in the background, so picklists can show
		// labels once deliverResult runs.
		client.resolveReferenceFields(schemaField);
	}
	
	@Override
	public final void deliverResult(Activity result) {
		// The target activity must be a DataTableItemActivity, or the cast fails.
		DataTableItemActivity activity = (DataTableItemActivity)result;
		if(getError() == null){
			activity.dialogHost = schema;
			activity.schema = schemaField;
			activity.records = client;
			activity.showContent();
			activity.applyItemTitle(extras);
		}
		else 
			activity.showError(ErrorMessages.getUserMessage(getError()));
	}

}
