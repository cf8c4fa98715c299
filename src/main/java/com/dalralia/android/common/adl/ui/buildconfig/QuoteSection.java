/*
 * Represents one quoted configuration as a summary row plus a flattened list of line items, one
 * per item in the configuration tree. Line items are created depth-first, each carrying the
 * quantity multiplied down from its ancestors. A line-item change or a summary discount edit calls
 * refreshTotals. refreshTotals sums the line items' net totals into the summary row's list price,
 * then notifies the owner listener.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class QuoteSection {
	private Spec config;
	private QuoteItemRow rowView;
	private List rows;
	private QuoteChangeListener listener;

	public QuoteSection(LayoutInflater layoutInflater, LinearLayout container,
			Spec productSpec, Spec quoteConfig) {
		// Line items are priced against the product spec, while the summary row reads its name and
		// quantity from the quote config.
		this.config = productSpec;
		rowView = new QuoteItemRow(layoutInflater, container, quoteConfig);
		rowView.setListener(new SectionTotalsListener(this));
		rows = new ArrayList();
		for(Iterator i = quoteConfig.getItems().iterator(); i.hasNext(); ) {
			Item item = (Item)i.next();
			addRows(layoutInflater, container, item, 1);
		}
		// The listener is not set yet, so this first pass updates only the summary row.
		refreshTotals();
	}

	public final void setListener(QuoteChangeListener listener) {
		this.listener = listener;
	}

	public final int getNetPrice() {
		return rowView.getNetPrice();
	}

	public final String describe(boolean includeSummary) {
		StringBuffer description = new StringBuffer();
		if(includeSummary) {
			description.append(rowView.describe());
			description.append("\n\n");
		}
		// Line items are numbered from 1, in the order addRows created them.
		int index = 1;
		for(Iterator i = rows.iterator(); i.hasNext(); ) {
			QuoteLineItem lineItem = (QuoteLineItem)i.next();
			description.append("----------------\n");
			description.append("[Item ").append(index++).append("]\n");
			description.append(lineItem.describe()).append("\n");
		}
		return description.toString();
	}

	public final String toCsv(boolean includeSummary) {
		StringBuffer csv = new StringBuffer();
		if(includeSummary) {
			csv.append(rowView.toCsv());
		}
		csv.append("\"itemid\",\"name\",\"sku\",\"quantity\",\"unitprice\","
				+ "\"discount\",\"listprice\",\"netprice\"\n");
		int index = 1;
		for(Iterator i = rows.iterator(); i.hasNext(); ) {
			QuoteLineItem lineItem = (QuoteLineItem)i.next();
			csv.append(lineItem.toCsv(index++));
		}
		return csv.toString();
	}

	/**
	 * Adds a row for the item, then recurses through the items of every child container. The
	 * multiplier passed down is this call's quantity times the item's own quantity. Example: a top
	 * item of quantity 2 with a child of quantity 3 gives the child multiplier 2 and the child's
	 * own children multiplier 6.
	 */
	private void addRows(LayoutInflater layoutInflater, LinearLayout container,
			Item item, int quantity) {
		QuoteLineItem row = new QuoteLineItem(layoutInflater, container,
			config, item, quantity);
		row.setListener(new RowQuantityListener(this));
		rows.add(row);
		int productQuantity = item.getQuantity();
		for(Iterator i = item.getChildren().iterator(); i.hasNext(); ) {
			Container child = (Container)i.next();
			for(Iterator j = child.getItems().iterator(); j.hasNext(); ) {
				Item itemToAdd = (Item)j.next();
				addRows(layoutInflater, container, itemToAdd,
					quantity * productQuantity);
			}
		}
	}

	void refreshTotals() {
		int listPrice = 0;
		for(Iterator i = this.rows.iterator(); i.hasNext(); ) {
			QuoteLineItem lineItem = (QuoteLineItem)i.next();
			listPrice += lineItem.getNetTotal();
		}
		rowView.setListPrice(listPrice);
		if(listener != null) {
			listener.onChanged();
		}
	}
}
