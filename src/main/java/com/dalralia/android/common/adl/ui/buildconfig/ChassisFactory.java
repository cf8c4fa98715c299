package com.dalralia.android.common.adl.ui.buildconfig;

import android.graphics.Rect;
import android.util.Log;

import com.dalralia.android.common.config.ConfigParser;
import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

import java.util.Iterator;
import java.util.Map;

/**
 * Helpers that build config models from stored properties and tie configs to their specs.
 */
public final class ChassisFactory {
	private static final String TAG = ChassisFactory.class.getName();

	private ChassisFactory() {
	}

	/**
	 * Builds a model from every "Spec-" property, each value being a config's XML. A value that
	 * does not parse to a spec is logged and left out.
	 */
	public static ConfigModel createModel(Map properties) {
		ConfigModel model = new ConfigModel();
		for (Iterator i = properties.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry entry = (Map.Entry) i.next();
			String key = (String) entry.getKey();
			if (key == null || !key.startsWith("Spec-")) {
				continue;
			}
			try {
				Object parsed = ConfigParser.parse((String) entry.getValue());
				if (parsed instanceof Spec) {
					model.addSpec((Spec) parsed);
				} else {
					Log.w(TAG, "Property " + key + " does not hold a spec");
				}
			} catch (Exception e) {
				Log.w(TAG, "Cannot parse property " + key, e);
			}
		}
		return model;
	}

	/**
	 * Reads an "iphonexywh" value, "x,y,width,height", into a rect. A null value, or one without
	 * four numbers, gives null.
	 */
	public static Rect parseRect(String xywh) {
		if (xywh == null) {
			return null;
		}
		String[] parts = xywh.trim().split("\\s*[,\\s]\\s*");
		if (parts.length != 4) {
			return null;
		}
		try {
			int x = (int) Math.round(Double.parseDouble(parts[0]));
			int y = (int) Math.round(Double.parseDouble(parts[1]));
			int w = (int) Math.round(Double.parseDouble(parts[2]));
			int h = (int) Math.round(Double.parseDouble(parts[3]));
			return new Rect(x, y, x + w, y + h);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The power drawn by a config container: for each item, its quantity times the "power" of its
	 * base spec item plus the power of the item's own containers. Items unknown to the base spec
	 * and missing or unreadable values count as 0.
	 */
	public static double computeTotal(Spec baseSpec, Container container) {
		double total = 0;
		for (Iterator i = container.getItems().iterator(); i.hasNext(); ) {
			Item item = (Item) i.next();
			double power = 0;
			Item specItem = baseSpec.getItem(item.getId());
			if (specItem != null && specItem.getProperty("power") != null) {
				try {
					power = Double.parseDouble(specItem.getProperty("power"));
				} catch (NumberFormatException e) {
					Log.w(TAG, "Power value \"" + specItem.getProperty("power") + "\" is not a valid number.");
				}
			}
			for (Iterator c = item.getChildren().iterator(); c.hasNext(); ) {
				power += computeTotal(baseSpec, (Container) c.next());
			}
			total += item.getQuantity() * power;
		}
		return total;
	}

	/**
	 * Gives a newly selected config item, and the items below it, a container for every container
	 * of its base spec item.
	 */
	public static void applyEffects(Spec spec, Spec baseSpec, Item item) {
		linkItem(baseSpec, item);
	}

	/**
	 * Gives every container of the base spec a config container: each config item, at any depth,
	 * gets an empty container for each container of its base spec item that it lacks.
	 */
	public static void linkConfig(Spec baseSpec, Spec config) {
		for (Iterator i = config.getItems().iterator(); i.hasNext(); ) {
			linkItem(baseSpec, (Item) i.next());
		}
	}

	/**
	 * When the base spec is a separate spec, its item for the root item takes the properties of
	 * the spec's item of the same id that it does not set itself.
	 */
	public static void linkSpecs(Spec spec, Spec baseSpec, Item rootItem) {
		if (spec == baseSpec) {
			return;
		}
		Item specItem = spec.getItem(rootItem.getId());
		Item baseItem = baseSpec.getItem(rootItem.getId());
		if (specItem == null || baseItem == null) {
			return;
		}
		for (Iterator i = specItem.getPropertyNames().iterator(); i.hasNext(); ) {
			String key = (String) i.next();
			if (baseItem.getProperty(key) == null) {
				baseItem.setProperty(key, specItem.getProperty(key));
			}
		}
	}

	private static void linkItem(Spec baseSpec, Item item) {
		Item specItem = baseSpec.getItem(item.getId());
		if (specItem != null) {
			for (Iterator i = specItem.getChildren().iterator(); i.hasNext(); ) {
				Container specContainer = (Container) i.next();
				if (item.getChild(specContainer.getId()) == null) {
					Container container = new Container(specContainer.getId());
					container.setName(specContainer.getName());
					item.addChild(container);
				}
			}
		}
		for (Iterator i = item.getChildren().iterator(); i.hasNext(); ) {
			Container container = (Container) i.next();
			for (Iterator j = container.getItems().iterator(); j.hasNext(); ) {
				linkItem(baseSpec, (Item) j.next());
			}
		}
	}
}
