/*
 * Splits a list of spec items into one preprompt item and the rest, and derives spinner key/value
 * choices from the preprompt item's containers. The constructor must set the preprompt field
 * first, because the other two steps read it. All results are computed once and then only returned
 * by the getters.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.errors.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Provides the various representations of the preprompt feature.
 */
public final class Preprompt {

	private Item preprompt;
	private List otherItems;
	private List  tagValueSets;


	public Preprompt(List items) {
		// Must run first; the next two calls depend on this field.
		preprompt = findPrepromptItem(items);
		otherItems = filterOutPreprompt(items);
		tagValueSets = buildTagValueSets(items);
	}


	public final List getOtherItems() {
		return otherItems;
	}


	public final List getTagValueSets() {
		return tagValueSets;
	}


	public final String getPrepromptValue() {
		// Yields "0" when no preprompt item was found.
		return (preprompt != null) ? preprompt.getPropertyOrDefault("preprompt", "0") : "0";
	}


	/**
	 * Filters the given list of spec items to find the item that has the "preprompt"
	 * property defined.
	 */
	private static Item findPrepromptItem(List items) {
		for (ListIterator it = items.listIterator(); it.hasNext(); ) {
			Item item = (Item) it.next();
			String prep = item.getProperty("preprompt");
			// The first item with containers and a value of "1" or "2" wins; items without
			// containers are skipped because their containers supply the tag value sets.
			if (item.getChildren().size() > 0
				&& prep != null
				&& (prep.equals("1") || prep.equals("2"))) return item;
		}

		return null;
	}


	private List filterOutPreprompt(List items) {
		List lst = new ArrayList();

		for (ListIterator it = items.listIterator(); it.hasNext(); ) {
			Item item = (Item) it.next();
			// Matching is by id, so any item sharing the preprompt's id is dropped; with no
			// preprompt item, every item is copied.
			if (preprompt != null && item.getId().equals(preprompt.getId())) continue;
			lst.add(item);
		}

		return lst;
	}


	private List buildTagValueSets(List items) {
		List lst = new ArrayList();

		// For each Container in the preprompt, find the items that match the tag set and extract
		// their preprompt values.
		if (preprompt != null) {
			for (ListIterator it = preprompt.getChildren().listIterator(); it.hasNext(); ) {
				Container cont = (Container) it.next();
				// The container's joined tags serve as a property name looked up on each item.
				String tags = StringUtils.join(cont.getTags());
				TagValues values = new TagValues(cont.getName());

				for (ListIterator lit = items.listIterator(); lit.hasNext(); ) {
					Item item = (Item) lit.next();
					// Scans the full input list, the preprompt item included.
					String prop = item.getProperty(tags);
					if (prop == null || prop.equals("")) continue;

					List arr = StringUtils.splitOn(prop, '|');
					// Needs exactly two parts: "a|b" gives key "a" and value "b", while "a" or
					// "a|b|c" is skipped.
					if (arr == null || arr.size() != 2) continue;

					// A pair whose key or value is already present is dropped.
					values.addPair((String) arr.get(0), (String) arr.get(1));
				}

				// A container with no matching items still adds an empty set.
				lst.add(values);
			}
		}

		return lst;
	}
}
