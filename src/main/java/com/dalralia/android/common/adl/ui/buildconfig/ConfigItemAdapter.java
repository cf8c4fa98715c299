/*
 * Feeds a list view with configuration rows. setItems stores and sorts the full array, and
 * applyFilter rebuilds the visible subset from it with ConfigItem.matchesFilter whenever the items
 * or the filter change. Positions, counts and row views all refer to that visible subset.
 * Selection queries and quantity sums walk the full array, so selected items hidden by the filter
 * still count.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.config.ConfigUtils;
import com.dalralia.android.common.config.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple implementation of the {@link BaseAdapter} class that lists the configuration items
 * matching the current filter.
 */
final class ConfigItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ConfigItem[] items;
	/**
	 * Kept so that setItems can reapply the last filter to a new array; null matches everything.
	 */
	private String filter;
	private List visibleItems;
	private boolean showQuantity;

	public ConfigItemAdapter(final Context context) {
		inflater = LayoutInflater.from(context);
		visibleItems = new ArrayList();
		showQuantity = true;
	}

	public final int getCount() {
		return visibleItems.size();
	}

	public final Object getItem(final int position) {
		return visibleItems.get(position);
	}

	/**
	 * The id is just the visible position, so the same item gets a different id when the filter
	 * changes.
	 */
	public final long getItemId(final int position) {
		return position;
	}

	public final void setShowQuantity(final boolean showQuantity) {
		this.showQuantity = showQuantity;
	}

	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(LayoutIds.configItemRow, parent, false);
		}
		final ConfigItem item = (ConfigItem) visibleItems.get(position);
		final CheckBox chbSelect = (CheckBox) view.findViewById(ViewIds.selectCheck);
		// The checkbox only mirrors selection; keeping it unclickable and unfocusable leaves the
		// tap to the list row.
		chbSelect.setClickable(false);
		chbSelect.setFocusable(false);
		chbSelect.setChecked(item.isSelected());
		final TextView textLabel = (TextView) view.findViewById(ViewIds.description);
		textLabel.setText(item.getDescription());

		final TextView quantityLabel = (TextView) view.findViewById(ViewIds.quantity);
		quantityLabel.setText("Qty: " + item.getQuantity());
		quantityLabel.setVisibility((showQuantity && item.isSelected()) ? View.VISIBLE : View.GONE);
		return view;
	}

	/**
	 * Sets that filter for the list view.
	 * 
	 * @param filter
	 *            The filter to set.
	 */
	public final void setFilter(final String filter) {
		this.filter = filter;
		applyFilter(filter);
		notifyDataSetChanged();
	}

	public final void setItems(final ConfigItem[] items) {
		this.items = items;
		// Sorting happens in place on the caller's array, by description, then SKU, then id.
		ConfigItem.sortItems(items);
		applyFilter(filter);
		notifyDataSetChanged();
	}

	public final List getSelectedConfigs() {
		final List result = new ArrayList();
		// Requires setItems to have run first, because items is read without a null check; the
		// same holds for clearSelection and the quantity sums.
		for (final ConfigItem item : items) {
			if (item.isSelected()) {
				final Item copy = ConfigUtils.copyItem(item.getConfigNode());
				// The copy, not the spec node, carries the chosen quantity as a string, e.g.
				// quantity 3 becomes "3".
				copy.setProperty("quantity", "" + item.getQuantity());
				result.add(copy);
			}
		}
		return result;
	}

	public final void clearSelection() {
		for (final ConfigItem item : items) {
			item.setSelected(false);
		}
		notifyDataSetChanged();
	}

	public final ConfigItem findItemByName(final String name) {
		if (items != null) {
			for (final ConfigItem item : items) {
				if (name.equals(item.getName())) {
					return item;
				}
			}
		}
		return null;
	}

	static int selectedQuantity(final ConfigItemAdapter adapter) {
		return adapter.sumQuantityExcluding(null);
	}

	static int selectedQuantityExcluding(final ConfigItemAdapter adapter, final ConfigItem exclude) {
		return adapter.sumQuantityExcluding(exclude);
	}

	private int sumQuantityExcluding(final ConfigItem exclude) {
		int sum = 0;
		for (final ConfigItem item : items) {
			// Exclusion is by identity. Example: selected quantities 2, 3 and 5 with the 3-item
			// excluded give 7; a null exclude gives 10.
			if (item.isSelected() && item != exclude) {
				sum += item.getQuantity();
			}
		}
		return sum;
	}

	/**
	 * Applies a filter to the list of visble items.
	 * 
	 * @param filterString
	 *            The filter to apply.
	 */
	private void applyFilter(final String filterString) {
		final List temp = new ArrayList();
		if (items != null) {
			for (final ConfigItem item : items) {
				if (item.matchesFilter(filterString)) {
					temp.add(item);
				}
			}
		}
		// A fresh list is swapped in rather than cleared, so visibleItems stays empty while items
		// is still null.
		visibleItems = temp;
	}
}
