/*
 * Orders data sheets by title with String.compareTo, which compares characters case-sensitively.
 */
package com.dalralia.android.common.adl.ui.products;

import java.util.Comparator;

final class DataSheetComparator implements Comparator {

	DataSheetComparator(DataSheetsActivity activity) {
	}

	@Override
	public final int compare(Object o1, Object o2) {
		return ((DataSheet)o1).compareByTitle((DataSheet)o2);
	}

}
