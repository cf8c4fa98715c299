/*
 * Orders category names by casting both arguments to String and comparing them with
 * String.compareTo, which gives case-sensitive lexicographic order.
 */
package com.dalralia.android.common.adl.ui.products;

import java.util.Comparator;

final class CategoryNameComparator implements Comparator<Object>
{
	final ProductListAdapter adapter;
	
	/**
	 * CONSTRUCTOR
	 */
	CategoryNameComparator(ProductListAdapter adapter)
	{
		this.adapter = adapter;
	}

	/**
	 * compare
	 */
	@Override public final int compare(Object o1, Object o2)
	{
		return ((String)o1).compareTo((String)o2);
	}
}
