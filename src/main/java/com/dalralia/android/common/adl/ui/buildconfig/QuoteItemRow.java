/*
 * Builds one summary row for a quoted configuration and appends it to the given container. The row
 * shows the name, quantity, list price, an editable discount percentage and the resulting net
 * price. The list price starts at zero and is set later through setListPrice, which redraws both
 * price fields. Discount edits are observed by a text watcher that holds this row. describe and
 * toCsv produce the plain-text and CSV forms used in exported quotes.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.errors.StringUtils;

final class QuoteItemRow {
	private int quantity;
	private View view;
	private Spec config;
	private int listPrice;
	TextChangeListener listener;

	public QuoteItemRow(LayoutInflater layoutInflater, LinearLayout container,
			Spec config) {
		this.config = config;
		view = layoutInflater.inflate(LayoutIds.quoteConfigRow, container, false);
		// Quantity defaults to 1 and keeps that value when the property is missing, empty or not
		// an integer. Only the non-integer case is logged.
		quantity = 1;
		String quantityString = config.getProperty("quantity");
		if(quantityString != null && !quantityString.equals("")) {
			try {
				quantity = Integer.parseInt(quantityString);
			} catch(NumberFormatException ex) {
				Log.w(QuoteConfigActivity.TAG, "Quantity property"
					+ " for spec " + config.getName()
					+ " is not a number: " + quantityString);
			}
		}
		((TextView)view.findViewById(ViewIds.configName)).setText(this.config.getName());
		((TextView)view.findViewById(ViewIds.configQuantity)).setText("" + quantity);
		((TextView)view.findViewById(ViewIds.configListPrice))
			.setText(QuoteConfigActivity.formatPrice(listPrice));
		EditText discountInput
			= (EditText)view.findViewById(ViewIds.configDiscount);
		// The discount starts at "0", so the initial net price equals the list price.
		discountInput.setText("0");
		// The watcher is attached after the initial text is set, so setting "0" does not fire it.
		discountInput.addTextChangedListener(new ListenerTextWatcher(this));
		((TextView)view.findViewById(ViewIds.configNetPrice))
			.setText(QuoteConfigActivity.formatPrice(getNetPrice()));
		view.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));
		container.addView(view);
	}

	public final void setListener(TextChangeListener listener) {
		this.listener = listener;
	}

	public final void setListPrice(int listPrice) {
		this.listPrice = listPrice;
		((TextView)view.findViewById(ViewIds.configListPrice))
			.setText(QuoteConfigActivity.formatPrice(this.listPrice));
		refreshNetPrice();
	}

	public final int getNetPrice() {
		int discountPercent = getDiscountPercent();
		// Net price is ceil(list × (100 − discount) / 100), with the product computed as a long.
		// Example: list 999 with discount 15 gives 849.15, which rounds up to 850.
		return (int)Math.ceil(((100 - discountPercent) * (long)listPrice) / 100.0);
	}

	public final String describe() {
		return "Config Name: " + config.getName() + "\n"
			+ "Config Quantity: " + quantity + "\n"
			+ "Config List Price: " + QuoteConfigActivity.formatPrice(listPrice)
			+ "\n" + "Config Discount: " + getDiscountPercent() + "%\n"
			+ "Config Net Price: " + QuoteConfigActivity.formatPrice(getNetPrice())
			+ "\n";
	}

	/**
	 * Unlike describe, the CSV writes raw integer prices without formatPrice, and only the labels
	 * and the name are quoted.
	 */
	public final String toCsv() {
		return StringUtils.quoteCsv("Config Name") + ","
				+ StringUtils.quoteCsv(config.getName()) + "\n"
			+ StringUtils.quoteCsv("Config Quantity") + ","
				+ quantity + "\n"
			+ StringUtils.quoteCsv("Config List Price") + ","
				+ listPrice + "\n"
			+ StringUtils.quoteCsv("Config Discount") + ","
				+ getDiscountPercent() + "\n"
			+ StringUtils.quoteCsv("Config Net Price") + ","
				+ getNetPrice() + "\n";
	}

	final void refreshNetPrice() {
		((TextView)view.findViewById(ViewIds.configNetPrice))
			.setText(QuoteConfigActivity.formatPrice(getNetPrice()));
	}

	/**
	 * An empty or unparsable field yields 0. Values are clamped to 0..100, so "150" gives 100 and
	 * "-5" gives 0.
	 */
	private int getDiscountPercent() {
		int discountPercent = 0;
		String discountString = ((EditText)view.findViewById(ViewIds.configDiscount))
			.getText().toString().trim();
		try {
			discountPercent = Integer.parseInt(discountString);
		} catch(NumberFormatException ex) {
		}
		if(discountPercent > 100) {
			discountPercent = 100;
		} else if(discountPercent < 0) {
			discountPercent = 0;
		}
		return discountPercent;
	}
}
