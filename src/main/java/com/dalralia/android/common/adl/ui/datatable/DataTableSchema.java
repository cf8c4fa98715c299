package com.dalralia.android.common.adl.ui.datatable;

import java.util.ArrayList;
import java.util.List;

/**
 * A data-table schema, read from XML by DataTableSchemaParser: its name, api URL, the names of
 * the auth fields sent at login, and its tables.
 */
public final class DataTableSchema {
	String schemaName;
	String api;
	List<String> auth = new ArrayList<String>();
	List tables = new ArrayList();

	public final String getSchemaName() {
		return schemaName;
	}

	public final String getApi() {
		return api;
	}

	public final List<String> getAuth() {
		return auth;
	}

	/** The tables, in document order. */
	public final List getTables() {
		return tables;
	}

	/** Returns the table with the given id, or null. */
	public final DataTable findTable(String id) {
		for(DataTable table : (List<DataTable>)tables){
			if(table.getId().equals(id))
				return table;
		}
		return null;
	}
}
