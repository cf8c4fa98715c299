package com.dalralia.android.common.adl.ui.buildconfig;

import java.util.Comparator;

/**
 * Delegates to compareTo. Both elements must be ConfigItem, or the cast throws.
 */
final class ConfigItemComparator implements Comparator {
	public final int compare(final Object o1, final Object o2) {
		return ((ConfigItem) o1).compareTo((ConfigItem) o2);
	}
}
