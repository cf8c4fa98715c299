package com.dalralia.android.common.adl.ui.datatable;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of a schema: the field holding the row id, the field holding the row name, the
 * fields shown under each row of the list ("field" or "field:lines"), the allowed actions
 * (view, create, update, delete) and the fields.
 */
public final class DataTable {
	String id;
	String rowId;
	String rowName;
	List fields = new ArrayList();
	List listInfo = new ArrayList();
	List actions = new ArrayList();

	public final String getId() {
		return id;
	}

	public final String getRowId() {
		return rowId;
	}

	public final String getRowName() {
		return rowName;
	}

	public final List getFields() {
		return fields;
	}

	/** Returns the field with the given name, or null. */
	public final DataTableField findField(String name) {
		for(DataTableField field : (List<DataTableField>)fields){
			if(field.getName().equals(name))
				return field;
		}
		return null;
	}

	public final List getListInfo() {
		return listInfo;
	}

	public final boolean allowsAction(String action) {
		return actions.contains(action);
	}
}
