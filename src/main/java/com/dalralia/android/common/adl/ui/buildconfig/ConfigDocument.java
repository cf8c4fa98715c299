/*
 * Builds an editable configuration by parsing the configuration XML and resolving the spec it
 * names, plus a base spec when the spec's matching top item names one. The constructor is private,
 * so instances come only from load, which fills every field and links the configuration to the
 * specs through ChassisFactory. Later edits replace only the configuration and root item, while
 * the specs and top item stay as loaded.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.config.ConfigParser;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class ConfigDocument {
	private ConfigDocument() {

	}

	/**
	 * With reload true, the spec cache is refreshed and missing specs are fetched. With false only
	 * cached specs are used, so a spec that is not cached, or whose soft reference was cleared,
	 * makes load return null instead of throwing.
	 */
	public static ConfigDocument load(final String configXml, final boolean reload) throws IOException,
			ParserConfigurationException, SAXException {

		final ConfigDocument doc = new ConfigDocument();

		if (reload) {
			SpecCache.getInstance().refresh();
		}

		doc.config = (Spec) ConfigParser.parse(configXml);
		doc.rootItem = (Item) doc.config.getTopItems().get(0);

		// Get the reference to the base spec in the configuration, or the
		// default spec for the group if not specified.
		String specRef = doc.config.getProperty("spec");
		if (specRef == null) {
			specRef = AdlApp.getInstance().getAdlGroup().get("spec");
		}

		if (reload) {
			doc.spec = SpecCache.getInstance().loadSpec(specRef);
		} else {
			doc.spec = SpecCache.getInstance().getCachedSpec(specRef);
		}

		if (doc.spec == null) {
			return null;
		}

		// The configuration's root item id selects the spec item. An unknown id is a hard error,
		// while a missing spec gives a quiet null result.
		doc.topItem = doc.spec.getItem(doc.rootItem.getId());

		if (doc.topItem == null) {
			throw new IllegalArgumentException("Configuration's top item '" + doc.rootItem.getId()
					+ "'does not have a matching item in the spec.");
		}

		final String baseSpecRef = doc.topItem.getProperty("spec");

		if (baseSpecRef != null) {
			if (reload) {
				doc.baseSpec = SpecCache.getInstance().loadSpec(baseSpecRef);
			} else {
				doc.baseSpec = SpecCache.getInstance().getCachedSpec(baseSpecRef);
			}

			if (doc.baseSpec == null) {
				return null;
			}
			// When a base spec exists, the top item is looked up again by the same root id in the
			// base spec, replacing the one found in the spec.
			doc.topItem = doc.baseSpec.getItem(doc.rootItem.getId());
		} else {
			doc.baseSpec = doc.spec;
		}

		// Make sure that the configset has a name and a quantity.
		if (doc.config.getProperty("configset") == null) {
			doc.config.setProperty("configset", doc.config.getName());
		}

		if (doc.config.getProperty("quantity") == null) {
			doc.config.setProperty("quantity", "1");
		}

		ChassisFactory.linkConfig(doc.baseSpec, doc.config);

		ChassisFactory.linkSpecs(doc.spec, doc.baseSpec, doc.rootItem);

		return doc;
	}

	private Spec config;
	private Spec spec;
	private Spec baseSpec;

	public final Spec getSpec() {
		return spec;
	}

	public final Spec getBaseSpec() {
		return baseSpec;
	}

	public final Spec getConfig() {
		return config;
	}

	public final void replaceConfig(final Spec newConfig) {

		final Item newRootItem = (Item) newConfig.getTopItems().get(0);

		if (newRootItem == null || !newRootItem.getId().equals(rootItem.getId())) {

			throw new IllegalArgumentException("New configation is incompatible with old configuration.");
		}

		config = newConfig;

		rootItem = newRootItem;
	}

	public final String toXml() {
		return "<?xml version=\"1.0\"?>\n" + config.toString();
	}

	public final void replaceConfigFromXml(final String configXml) throws IOException, ParserConfigurationException,
			SAXException {
		replaceConfig((Spec) ConfigParser.parse(configXml));
	}

	private Item topItem;
	private Item rootItem;

	public final Item getTopItem() {
		return topItem;
	}

	public final Item getRootItem() {
		return rootItem;
	}

}
