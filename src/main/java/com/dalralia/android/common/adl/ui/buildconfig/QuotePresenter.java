/*
 * Builds the quote screen from an overall discount panel plus one QuoteSection per configuration,
 * each added to the quoteItems layout. A section change and a panel discount change both call
 * refreshTotals. refreshTotals sums the sections' net prices into the panel's list price. toText
 * and toCsv serialize the panel followed by the sections.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class QuotePresenter {
	OverallDiscountPanel summaryView;
	List rows;

	public QuotePresenter(View view, Map specMap, List configs) {
		summaryView = new OverallDiscountPanel(view);
		summaryView.setListener(new PresenterTotalsListener(this));
		LayoutInflater layoutInflater = LayoutInflater.from(view.getContext());
		LinearLayout container = (LinearLayout)view.findViewById(ViewIds.quoteItems);
		rows = new ArrayList();
		for(Iterator i = configs.iterator(); i.hasNext(); ) {
			Spec config = (Spec)i.next();
			String specName = config.getProperty("spec");
			if(specName == null) {
				specName = AdlApp.getInstance().getAdlGroup()
					.getProperty("spec");
			}
			// Pricing uses the config's product spec, replaced by the top item's own spec when it
			// names one found in the map. The map must already hold every spec name involved, as
			// QuoteLoadTask prepares it.
			Spec productSpec = (Spec)specMap.get(specName);
			Item rootConfig = (Item)config.getTopItems().get(0);
			Item topItem = productSpec.getItem(rootConfig.getId());
			String topSpecName = topItem.getProperty("spec");
			Spec topSpec = null;
			if(topSpecName != null) {
				topSpec = (Spec)specMap.get(topSpecName);
			}
			if(topSpec != null) {
				productSpec = topSpec;
			}
			QuoteSection section = new QuoteSection(layoutInflater, container,
				productSpec, config);
			section.setListener(new PresenterChangeListener(this));
			rows.add(section);
		}
		// This first sum is needed because each section computed its totals before its listener
		// was set, so no change reached this presenter.
		refreshTotals();
	}

	public final void refreshTotals() {
		int listPrice = 0;
		for(Iterator i = this.rows.iterator(); i.hasNext(); ) {
			QuoteSection section = (QuoteSection)i.next();
			// The panel's list price is the sum of each section's discounted net price. Example:
			// sections at 500 and 300 give 800.
			listPrice += section.getNetPrice();
		}
		summaryView.setListPrice(listPrice);
	}

	// Plain-text form of the whole quote
	static String toText(QuotePresenter presenter) {
		StringBuffer text = new StringBuffer();
		text.append("Price Quote\n\n");
		text.append(presenter.summaryView.describe());
		text.append("\n\n");
		// With one configuration, its section is written without its summary block. With several,
		// each is preceded by a dashed separator and includes its summary.
		if(presenter.rows.size() <= 1) {
			text.append(((QuoteSection)presenter.rows.get(0)).describe(false));
		} else {
			for(Iterator i = presenter.rows.iterator(); i.hasNext(); ) {
				QuoteSection section = (QuoteSection)i.next();
				text.append("----------------\n");
				text.append(section.describe(true));
				text.append("\n");
			}
		}
		return text.toString();
	}

	// CSV form of the whole quote
	static String toCsv(QuotePresenter presenter) {
		StringBuffer csv = new StringBuffer();
		csv.append(presenter.summaryView.toCsv());
		// Same rule as toText: a lone section omits its summary row.
		if(presenter.rows.size() <= 1) {
			csv.append(((QuoteSection)presenter.rows.get(0)).toCsv(false));
		} else {
			for(Iterator i = presenter.rows.iterator(); i.hasNext(); ) {
				QuoteSection section = (QuoteSection)i.next();
				csv.append(section.toCsv(true));
			}
		}
		return csv.toString();
	}
}
