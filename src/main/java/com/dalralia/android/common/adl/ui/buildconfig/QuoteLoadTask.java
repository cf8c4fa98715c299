/*
 * Parses a batch of quote configurations in the background, loads every product spec they name,
 * and hands the results to QuoteConfigActivity. run splits the XML text on a fixed separator line
 * and parses each piece into a Spec. It then fills a map from spec name to loaded spec, loading
 * each name only once. deliverResult either shows the content and passes the map and configs to
 * initQuoteView, or shows a user-facing message built from the stored error.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.config.ConfigParser;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.errors.ErrorMessages;
import com.dalralia.android.common.errors.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

final class QuoteLoadTask extends BackgroundTask {
	private List configs;
	private Map itemMap;
	private String xmlData;

	public QuoteLoadTask(String xmlData) {
		this.xmlData = xmlData;
	}

	@Override
	public final void run() throws IOException, ParserConfigurationException,
			SAXException {
		// The cache is refreshed before any spec is loaded from it.
		SpecCache.getInstance().refresh();
		configs = new ArrayList();
		// Configurations are separated by a fixed marker line in the input.
		List configXmlList = StringUtils.split(xmlData, "\n!*!*!*!\n",
			true);
		for(Iterator i = configXmlList.iterator(); i.hasNext(); ) {
			String configXml = (String)i.next();
			configs.add((Spec)ConfigParser.parse(configXml));
		}

		itemMap = new HashMap();
		for(Iterator i = configs.iterator(); i.hasNext(); ) {
			Spec config = (Spec)i.next();
			String specName = config.getProperty("spec");
			// A config without its own spec property falls back to the app group's spec name.
			if(specName == null) {
				specName = AdlApp.getInstance().getAdlGroup()
					.getProperty("spec");
			}
			Spec productSpec = (Spec)itemMap.get(specName);
			if(productSpec == null) {
				productSpec = SpecCache.getInstance().loadSpec(specName);
				itemMap.put(specName, productSpec);
			}
			// The first top item's id selects the matching item in the product spec. If that item
			// names a further spec, that spec is loaded too, so QuotePresenter can price against
			// it.
			Item rootConfig = (Item)config.getTopItems().get(0);
			Item topItem = productSpec.getItem(rootConfig.getId());
			String topSpecName = topItem.getProperty("spec");
			if(topSpecName != null) {
				Spec topSpec = (Spec)itemMap.get(topSpecName);
				if(topSpec == null) {
					topSpec = SpecCache.getInstance().loadSpec(topSpecName);
					itemMap.put(topSpecName, topSpec);
				}
			}
		}
	}

	@Override
	public final void deliverResult(Activity activity) {
		QuoteConfigActivity quoteActivity = (QuoteConfigActivity)activity;
		// On success, the activity gets the spec map and configs through initQuoteView, after
		// showContent. On failure, it gets a user-facing message instead.
		if(getError() == null) {
			QuoteConfigActivity.showContent(quoteActivity);
			QuoteConfigActivity.initQuoteView(quoteActivity, itemMap, configs);
		} else {
			QuoteConfigActivity.showError(quoteActivity,
				ErrorMessages.getUserMessage(getError()));
		}
	}
}
