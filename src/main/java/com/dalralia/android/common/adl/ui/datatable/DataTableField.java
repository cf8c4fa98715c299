package com.dalralia.android.common.adl.ui.datatable;

import com.dalralia.android.common.adl.AdlField;

import org.xml.sax.Attributes;

/** A table field: an AdlField plus the tables a reference field takes its items from. */
public final class DataTableField extends AdlField {
	private String referenceTables;

	public DataTableField(Attributes attrs) {
		super(attrs);
		referenceTables = attrs.getValue("referencetables");
	}

	/** Comma-separated table ids, or null. */
	public final String getReferenceTables() {
		return referenceTables;
	}
}
