/*
 * Orders products by web name for sorting the fetched product list.
 */
package com.dalralia.android.common.adl.ui.products;

import java.util.Comparator;

final class ProductComparator implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		return ((Product)o1).compareByWebName((Product)o2);
	}

}
