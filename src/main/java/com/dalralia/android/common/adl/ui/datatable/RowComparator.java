package com.dalralia.android.common.adl.ui.datatable;

import java.util.Comparator;

import org.json.JSONObject;

/** Sorts rows by title (rowName) value. */
final class RowComparator implements Comparator {
	final DataTableAdapter adapter;
	
	/** Creates the sorter, bound to the given adapter. */
	RowComparator(DataTableAdapter adapter){
		this.adapter = adapter;
	}

	/**
	 * Orders rows case-insensitively by row name; null names sort after all others.
	 */
	public int compare(Object row1, Object row2) {
		String val1 = ((JSONObject)row1).optString(adapter.listActivity.schema.getRowName());
		String val2 = ((JSONObject)row2).optString(adapter.listActivity.schema.getRowName());
		if(val1 == null){
			return val2 == null ? 0 : 1;
		}
		else {
			return val2 == null ? -1 : val1.compareToIgnoreCase(val2);
		}
	}
	
}
