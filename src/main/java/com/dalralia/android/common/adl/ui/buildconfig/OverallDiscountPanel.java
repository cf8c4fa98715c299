/*
 * Shows a quote's total list price, an editable overall discount percent and the resulting net
 * price inside a given view. The discount is never stored: each price calculation rereads it from
 * the text field, so the net label, describe and toCsv follow the current entry. setListPrice and
 * the field's watcher both call updateNetLabel, and the watcher then notifies the listener.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.errors.StringUtils;

/**
 * Manages the total list price and the overall discount percent.
 *
 */
final class OverallDiscountPanel
{
	private int listPrice;
	private View view;
	OverallDiscountListener listener;

	/**
	 * Constructor
	 */
	public OverallDiscountPanel(View view) {
		this.view = view;
		((TextView)this.view.findViewById(ViewIds.totalListPrice)).setText(
				QuoteConfigActivity.formatPrice(this.listPrice));

		EditText rateField = (EditText)this.view.findViewById(ViewIds.overallDiscount);
		// Starts at 0 so the initial net price equals the list price. It is set before the watcher
		// is attached, so this write triggers no listener call.
		rateField.setText("0");
		rateField.addTextChangedListener(new OverallDiscountWatcher(this));
		((TextView)view.findViewById(ViewIds.totalNetPrice)).setText(
				QuoteConfigActivity.formatPrice(this.getNetPrice()));
	}

	/**
	 * Set the listener for discount changed.
	 */
	public final void setListener(OverallDiscountListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Set the list price.
	 */
	public final void setListPrice(int listPrice)
	{
		this.listPrice = listPrice;
		((TextView)view.findViewById(ViewIds.totalListPrice)).setText(QuoteConfigActivity.formatPrice(this.listPrice));
		updateNetLabel();
	}

	/**
	 * Get the overall net price.
	 */
	private int getNetPrice()
	{
		// Rounds up to whole units, and the long cast keeps the product within range. Example: a
		// list price of 999 at 10% gives 89910 / 100 = 899.1, which becomes 900.
		return (int)Math.ceil(((100 - getDiscountPercent()) * (long)listPrice) / 100.0);
	}

	/**
	 * Get human-readable description of total.
	 */
	public final String describe()
	{
		return new StringBuffer()
			.append("Total List Price: ").append(QuoteConfigActivity.formatPrice(listPrice)).append("\n")
			.append("Overall Discount: ").append(getDiscountPercent()).append("%\n")
			.append("Total Net Price: ").append(QuoteConfigActivity.formatPrice(getNetPrice())).append("\n")
			.toString();
	}

	/**
	 * Get CSV description of total.
	 */
	public final String toCsv()
	{
		return new StringBuffer()
			.append(StringUtils.quoteCsv("Total List Price")).append(",")
			.append(listPrice).append("\n")
			.append(StringUtils.quoteCsv("Overall Discount")).append(",")
			.append(getDiscountPercent()).append("\n")
			.append(StringUtils.quoteCsv("Total Net Price")).append(",")
			.append(getNetPrice()).append("\n")
			.toString();
	}

	/**
	 * Refresh the net price label.
	 */
	final void updateNetLabel()
	{
		((TextView)view.findViewById(ViewIds.totalNetPrice)).setText(
				QuoteConfigActivity.formatPrice(this.getNetPrice()));
	}

	private int getDiscountPercent()
	{
		EditText rateField = (EditText)view.findViewById(ViewIds.overallDiscount);
		String text = rateField.getText().toString().trim();
		int rate = 0;
		try {
			rate = Integer.parseInt(text);
		}
		catch (NumberFormatException e) {}
		// Blank or non-numeric text counts as 0. Values above 100 are capped at 100, so (100 -
		// percent) never goes negative and the net price never drops below 0.
		return rate > 100 ? 100 : rate;
	}
}
