package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.config.Item;

import java.util.Arrays;

/**
 * A configuration item: selected node plus any saved properties (e.g. quantity).
 */
public final class ConfigItem {
	private Item configNode;
	private boolean selected;
	private int quantity;

	/**
	 * selected is true exactly when selectedNode is given. The quantity is read from its
	 * "quantity" property and falls back to 1 when that is absent or not an int.
	 */
	public ConfigItem(final Item configNode, final Item selectedNode) {
		this.configNode = configNode;
		selected = selectedNode != null;
		quantity = 1;
		if (selectedNode != null) {
			final String q = selectedNode.getProperty("quantity");
			if (q != null) {
				try {
					quantity = Integer.parseInt(q);
				} catch (NumberFormatException e) {
					// use default quantity
				}
			}
		}
	}

	/**
	 * Returns the node id, not its display name.
	 */
	public final String getName() {
		return configNode.getId();
	}

	public final String getDescription() {
		final String name = configNode.getName();
		return name == null ? "" : name;
	}

	/**
	 * A missing SKU reads as empty, so comparing and filtering never see null.
	 */
	private String getSku() {
		final String sku = configNode.getProperty("sku");
		return sku == null ? "" : sku;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		return configNode.getName();
	}

	/**
	 * Whether this configuration item is selected.
	 */
	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(final boolean selected) {
		this.selected = selected;
	}

	public final void toggleSelected() {
		selected = !selected;
	}

	public final Item getConfigNode() {
		return configNode;
	}

	/**
	 * Quantity for this configuration item when selected.
	 */
	public final int getQuantity() {
		return quantity;
	}

	public final void setQuantity(final int quantity) {
		this.quantity = quantity;
	}

	/**
	 * Orders by description, then by SKU, both ignoring case, then by id with case. A null
	 * argument sorts this item first.
	 */
	public final int compareTo(final ConfigItem objToCompare) {
		if (objToCompare == null) {
			return -1;
		}

		// Compare by description and then SKU.
		int compResult = this.getDescription().compareToIgnoreCase(objToCompare.getDescription());
		if (compResult == 0) {
			compResult = getSku().compareToIgnoreCase(objToCompare.getSku());
			if (compResult == 0) {
				compResult = configNode.getId().compareTo(objToCompare.configNode.getId());
			}
		}

		return compResult;
	}

	public static void sortItems(final ConfigItem[] items) {
		Arrays.sort(items, new ConfigItemComparator());
	}

	/**
	 * Checks whether this item matches the given filter.
	 * 
	 * @param filter
	 *            The filter.
	 * @return Whether this item matches the given filter.
	 */
	public final boolean matchesFilter(final String filter) {
		// A null or empty filter matches every item. Otherwise the filter must appear, ignoring
		// case, in the description or the SKU.
		if (filter != null && !filter.equals("")) {
			// Find whether this part matches the filter.
			final String filterLowerCase = filter.toLowerCase();
			if ((this.getDescription().toLowerCase().indexOf(filterLowerCase) < 0 && this.getSku().toLowerCase()
					.indexOf(filterLowerCase) < 0)) {
				return false;
			}
		}

		return true;
	}
}
