/*
 * Builds one quote row from a configured item, inflating the row layout into the given container
 * during construction and filling its labels. Quantity is the item's own quantity property times
 * the quote quantity, and the unit price comes from the matching base item's price property; both
 * are fixed at construction. The discount is reread from the row's field on every call, so
 * getNetTotal, describe and toCsv follow the current entry. The watcher refreshes the net label
 * and notifies the listener after each edit.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.errors.StringUtils;

/**
 * A single line item row in the quote, with its own quantity, unit price
 * and discount.
 *
 */
final class QuoteLineItem
{
	private View rowView;
	private Spec configs;
	private Item item;		 // Items own from actual configuration
	private Item parentItem; // Corresponding "base" item from config
	private int quantity;
	private int unitPrice;
	QuoteLineItemListener listener;

	/**
	 * Constructor
	 * @param quoteQuantity multiplier applied to the item's quantity
	 */
	public QuoteLineItem(LayoutInflater inflater, LinearLayout rowsContainer,
			Spec configs, Item item, int quoteQuantity)
	{
		this.configs = configs;
		this.item = item;

		// Null when the base spec has no item with this id. Name lookups then fall back to the
		// configured item, and the unit price stays 0.
		this.parentItem = this.configs.getItem(this.item.getId());
		this.rowView = inflater.inflate(LayoutIds.quoteLineItem, rowsContainer, false);

		// Defaults to 1 when the property is missing or empty. Non-numeric text is logged and also
		// leaves 1.
		this.quantity = 1;
		if (item.getProperty("quantity") != null) {
			if (!item.getProperty("quantity").equals("")) {
				try {
					this.quantity = Integer.parseInt(item.getProperty("quantity"));
				}
				catch (NumberFormatException e) {
					Log.w(QuoteConfigActivity.TAG, "Quantity property for item " + item.getId() +
							" is not a number: " + item.getProperty("quantity"));
				}
			}
		}
		// Example: a quantity property of 2 with a quote quantity of 3 gives 6.
		this.quantity = this.quantity * quoteQuantity;

		// A missing, empty or non-numeric price leaves the unit price at 0, which makes both of
		// the row's totals 0.
		this.unitPrice = 0;
		String priceString = (parentItem != null ? parentItem.getProperty("price") : null);
		if (priceString != null) {
			if (!priceString.equals("")) {
				try {
					this.unitPrice = Integer.parseInt(priceString);
				}
				catch (NumberFormatException e) {
					Log.w(QuoteConfigActivity.TAG, "Price property for item " + item.getId() +
							" is not a number: " + priceString);
				}
			}
		}

		((TextView)rowView.findViewById(ViewIds.title)).setText(parentItem != null ? parentItem.getName() : item.getName());
		((TextView)rowView.findViewById(ViewIds.sku)).setText(item.getProperty("sku"));
		((TextView)rowView.findViewById(ViewIds.quantity)).setText(quantity + " \u00D7 " + QuoteConfigActivity.formatPrice(unitPrice));
		((TextView)rowView.findViewById(ViewIds.listTotal)).setText(QuoteConfigActivity.formatPrice(getListTotal()));

		EditText edit = (EditText)rowView.findViewById(ViewIds.discount);
		// Set before the watcher is attached, so this initial value triggers no listener call. The
		// updateTotalLabel call at the end fills the net label instead.
		edit.setText("0");
		edit.addTextChangedListener(new QuoteLineItemWatcher(this));

		rowView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		rowsContainer.addView(rowView);

		updateTotalLabel();
	}

	/**
	 * Set the listener notified when the discount changes.
	 */
	public final void setListener(QuoteLineItemListener listener)
	{
		this.listener = listener;
	}

	/**
	 * @return Total list price for this item.
	 */
	private int getListTotal()
	{
		return this.quantity * this.unitPrice;
	}

	/**
	 * @return Total net price for this item (after discount).
	 */
	public final int getNetTotal()
	{
		// Rounds up after applying the percent, and the long cast keeps the product within range.
		// Example: a list total of 1050 at 15% gives 85 * 1050 / 100 = 892.5, which becomes 893.
		return (int)Math.ceil(((100 - getDiscountPercent()) * (long)getListTotal()) / 100.0);
	}

	/**
	 * Get text description of this item.
	 */
	public final String describe()
	{
		return new StringBuffer()
			.append(parentItem != null ? parentItem.getName() : item.getName()).append("\n")
			.append(item.getProperty("sku")).append("\n")
			.append("Qty: ").append(quantity).append(" @ ").append(QuoteConfigActivity.formatPrice(unitPrice)).append("/Unit\n")
			.append("Unit Discount: ").append(getDiscountPercent()).append("%\n")
			.append("Unit List: ").append(QuoteConfigActivity.formatPrice(getListTotal())).append("\n")
			.append("Unit Net: ").append(QuoteConfigActivity.formatPrice(getNetTotal())).append("\n")
			.toString();
	}

	/**
	 * Get CSV description of this item.
	 */
	public final String toCsv(int itemNumber)
	{
		return new StringBuffer()
			.append(itemNumber).append(",")
			.append(StringUtils.quoteCsv(parentItem != null ? parentItem.getName() : item.getName())).append(",")
			.append(StringUtils.quoteCsv(item.getProperty("sku"))).append(",")
			.append(quantity).append(",")
			.append(unitPrice).append(",")
			.append(getDiscountPercent()).append(",")
			.append(getListTotal()).append(",")
			.append(getNetTotal()).append("\n")
			.toString();
	}

	/**
	 * Get the discount percent entered by the user, limited to 0..100.
	 */
	private int getDiscountPercent()
	{
		EditText rateField = (EditText)rowView.findViewById(ViewIds.discount);
		String text = rateField.getText().toString().trim();
		int rate = 0;
		if (text != null && !text.equals("")) {
			try {
				rate = Integer.parseInt(text);
			}
			catch (NumberFormatException e) {}
		}
		// A blank or non-numeric entry counts as 0, and the result is clamped to 0..100, so the
		// net total stays between 0 and the list total.
		return rate > 100 ? 100 : (rate < 0 ? 0 : rate);
	}

	/**
	 * Refresh the net total label.
	 */
	final void updateTotalLabel()
	{
		((TextView)rowView.findViewById(ViewIds.netTotal)).setText(QuoteConfigActivity.formatPrice(getNetTotal()));
	}
}
