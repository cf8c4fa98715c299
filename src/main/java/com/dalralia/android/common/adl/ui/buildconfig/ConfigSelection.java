package com.dalralia.android.common.adl.ui.buildconfig;

import android.util.Log;

import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.errors.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A selection of options as they can be edited by the end user.  Contains an {@link
 * com.dalralia.android.common.adl.ui.buildconfig.ConfigDocument} and a {@link
 * com.dalralia.android.common.config.Item}/{@link com.dalralia.android.common.config.Container}
 * pair that represents the selected configurations for the spec.
 */
public class ConfigSelection {

	/**
	 * Class name used as the tag for every log line from this class.
	 */
	private static final String logTag = ConfigSelection.class.getName();

	private ConfigDocument config;
	private Item specItem;
	private Item item;
	private Container specContainer;
	private Container container;
	private List  listeners;

	/**
	 * Constructs a new ConfigSelection.  The given item and container must be located in the spec
	 * and config respectively.
	 */
	public ConfigSelection(ConfigDocument spec, Item specItem, Item item, Container specContainer,
			Container container) {
		this.config = spec;
		this.specItem = specItem;
		this.item = item;
		this.specContainer = specContainer;
		this.container = container;
		this.listeners = new ArrayList();
	}


	/**
	 * Constructs a new ConfigSelection based on the given spec and container path.
	 */
	public ConfigSelection(ConfigDocument spec, String containerId) {
		this.config = spec;
		// Each lookup below depends on the one before: config container, then its parent item,
		// then the spec item with that id, then the spec child with the container's id. Any
		// missing link throws.
		this.container = (Container) config.getConfig().resolve(containerId);
		if (container == null) throw new IllegalArgumentException(
				"Container not found in config: " + containerId);

		this.item = container.getParent();
		this.specItem = config.getBaseSpec().getItem(item.getId());
		if (specItem == null) throw new IllegalArgumentException(
				"Item not found in spec: " + container.getParent().getId());

		this.specContainer = specItem.getChild(container.getId());
		if (specContainer == null) throw new IllegalArgumentException(
				"Container not found in spec: " + container.getId());

		this.listeners = new ArrayList();
	}


	/**
	 * Returns <code>true</code> if the container has some number of selected items in it. A
	 * container that is empty but requires a choice of a single item will return <code>false</code>.
	 */
	public final boolean hasSelectedItems() {
		// Counts item entries, not quantities, so one entry with quantity zero still counts as
		// selected.
		return container.getItems().size() > 0;
	}


	public final Container getSpecContainer() {
		return specContainer;
	}


	public final Container getContainer() {
		return container;
	}


	/**
	 * Reconfigures this selection to use the given new configuration.
	 */
	public final void reconfigure(Spec newConfig) {
		// Both paths are resolved and checked before anything is assigned, so a rejected
		// configuration leaves this selection unchanged. The spec item and container are kept,
		// which is why the ids must match.
		Item newItem = (Item) newConfig.resolve(this.item.getPath());
		if (newItem == null || !newItem.getId().equals(this.specItem.getId())) {
			throw new IllegalArgumentException(
					"New configuration is incompatible with the old configuration.");
		}

		Container newContainer = (Container) newConfig.resolve(container.getPath());
		if (newContainer == null || !newContainer.getId().equals(specContainer.getId())) {
			throw new IllegalArgumentException(
					"New configuration is incompatible with the old configuration.");
		}

		// Listeners are notified only after item and container point into the new configuration.
		config.replaceConfig(newConfig);
		item = newItem;
		container = newContainer;
		notifyListeners();
	}


	public final void addChangeListener(OnChangeListener listener) {
		listeners.add(listener);
	}


	/**
	 * Removes all items from the container.
	 */
	public final void clearSelection() {
		// Listeners are notified only when something was actually removed.
		if (container.getItems().size() > 0) {
			container.clearItems();
			notifyListeners();
		}
	}


	/**
	 * Clears the container and selects the single given item.
	 */
	public final void selectItem(Item item) {
		// Always notifies, even when the same item was already the only selection.
		Container c = container;
		c.clearItems();
		c.addItem(item);
		notifyListeners();
	}


	/**
	 * Clears the container and selects the given items.
	 */
	public final void selectItems(List items) {
		Container c = container;
		c.clearItems();
		for (ListIterator it = items.listIterator(); it.hasNext(); ) {
			Item i = (Item) it.next();
			c.addItem(i);
		}
		notifyListeners();
	}


	/**
	 * Returns the first selected item in the container.
	 */
	public final Item getChosenItem() {
		return container.getFirstItem();
	}


	/**
	 * Removes the first selected item from the container, if there is one.
	 */
	public final void removeChosenItem() {
		Item chosen = container.getFirstItem();
		if (chosen != null) {
			container.removeItem(chosen.getId());
			notifyListeners();
		}
	}


	public final boolean hasPowerTag() {
		// The tag name comes from the spec property POWER_TAG, with "PM" when it is unset.
		return specContainer.getTags().contains(config.getSpec().getPropertyOrDefault("POWER_TAG", "PM"));
	}


	/**
	 * Returns the total cost of the container as described in the spec.
	 */
	public final double getTotal() {
		return ChassisFactory.computeTotal(config.getBaseSpec(), container);
	}


	/**
	 * Validates the state of this selection.  Throws a {@link ValidationException} if the state of
	 * this selection is invalid.
	 */
	public final void validate() throws ValidationException {
		// Verify that the range of items allowed in this container has been satisfied.
		int actQty = container.getQuantitySum();
		// Compares the summed quantities, not the entry count, against the minimum and a maximum
		// that a conditional tag override may replace.
		if (actQty < specContainer.getMinItems() || actQty > getMaxQuantity()) {
			String msg = config.getSpec().getPropertyOrDefault(
							"ERROR_INCOMPLETE_CONFIG", "Missing.  Incomplete configuration. "
									+ " Please add and try again.  Thank you.  ") + "  " +
					specContainer.getName();
			throw new ValidationException(msg);
		}

		// Check that each item is allowed.
		checkAllowedItems();

		// Check the exists-dependency if the container has items added.
		if (hasSelectedItems()) {
			// The target must exist in both the spec and the config, and hold a positive quantity
			// sum.
			String vd = specContainer.getProperty("exists-dependency");
			if (vd != null && !vd.equals("")) {
				Container targetSpec = specItem.getChild(vd);
				Container target = item.getChild(vd);
				if (targetSpec == null || target == null) throw new ValidationException(
						"There is a missing container with id " + vd + " that is the target of " +
						"an exists-dependency for this selected container "
						+ specContainer.getName() + " with id " + specContainer.getId() + "."
				);
				if (target.getQuantitySum() <= 0) throw new ValidationException(
						targetSpec.getName() + " is empty.  This selection requires you to add "
						+ targetSpec.getName() + " first.");
			}
		}

		// Check item requirements of target items if value-dependency exists and items are added.
		checkValueDependencies(container.getItems());

		// Verify that the container has items added before checking filter-dependency.
		if (hasSelectedItems()) {
			// Same rule as the exists-dependency check above, driven by the filter-dependency
			// property.
			String vd = specContainer.getProperty("filter-dependency");
			if (vd != null && !vd.equals("")) {
				Container targetSpec = specItem.getChild(vd);
				Container target = item.getChild(vd);
				if (targetSpec == null || target == null) throw new ValidationException(
						"There is a missing container with id " + vd + " that is the target of " +
						"a filter-dependency for this selected container "
						+ specContainer.getName() + " with id " + specContainer.getId() + "."
				);
				if (target.getQuantitySum() <= 0) throw new ValidationException(
						targetSpec.getName() + " is empty.  This selection requires you to add "
						+ targetSpec.getName() + " first.");
			}
		}

		checkMaxTypeItems();
	}


	/**
	 * Checks that each item selected has a matching definition in the spec.
	 */
	private void checkAllowedItems() throws ValidationException {
		List availlst = getAvailableItems();
		for (ListIterator it = container.getItems().listIterator(); it.hasNext(); ) {
			Item i = (Item) it.next();
			// An id unknown to the base spec fails here, before the allowed-list check.
			Item specItem = config.getBaseSpec().getItem(i.getId());
			if (specItem == null) throw new ValidationException(
					"Configuration contains an item with an unknown id: " + i.getId());

			// Check if the item is allowed in this container.
			boolean found = false;
			for (ListIterator ait = availlst.listIterator(); ait.hasNext(); ) {
				Item availItem = (Item) ait.next();
				if (specItem.getId().equals(availItem.getId())) {
					found = true;
					break;
				}
			}
			if (!found) throw new ValidationException(specItem.getName()
					+ " is not allowed in container " + specContainer.getName());
		}
	}


	/**
	 * Verifies that the configuration meets the item requirements as determined by the
	 * value-dependency property of the specifications.  The item requirements describe what
	 * selections <em>should</em> be made based on that which has already been selected.
	 *
	 * @param selItems the items selected
	 */
	public final void checkValueDependencies(List selItems) throws ValidationException {
		// An empty selection passes without reading any property.
		if (selItems.size() == 0) return;

		String vd = specContainer.getProperty("value-dependency");
		if (vd == null || vd.equals("")) return;

		Container targetSpec = specItem.getChild(vd);
		Container target = item.getChild(vd);
		if (targetSpec == null || target == null) throw new ValidationException(
				"There is a missing container with id " + vd + " that is the target of " +
				"a value-dependency for this selected container "
				+ specContainer.getName() + " with id " + specContainer.getId() + "."
		);

		// Check tag-dependency condition before proceeding.  If the tag dependency is set and the
		// target container fails to match, the value-dependency is not checked.
		String td = specContainer.getProperty("tag-dependency");
		if (td != null && !td.equals("")) {
			// Tags are split on ',' here, while checkItemDependency uses StringUtils.split for the
			// same property.
			boolean tagCondition = hasItemMatching(target, StringUtils.splitOn(td, ','));
			if (!tagCondition) return;
		}

		// Check to see if any items failed to match the value-dependency condition.
		for (ListIterator it = selItems.listIterator(); it.hasNext(); ) {
			Item se = (Item) it.next();

			// Find the spec Item because it will have the item tags.
			Item spec = config.getBaseSpec().getItem(se.getId());
			// Items whose spec tags don't match the target spec's tags are outside the dependency
			// and are skipped.
			if (!spec.matchesTags(targetSpec.getTags())) continue;

			// Passes when the target config container holds an item with the same id. The first
			// item that fails throws.
			if (target.getItem(spec.getId()) != null) continue;

			// The item doesn't match the condition.  The validation has failed.
			String msg = targetSpec.getName()
					+ " has a different selection.  This selection must be the same as in "
					+ targetSpec.getName()
					+ ".";
			throw new ValidationException(msg);
		}
	}


	/**
	 * Checks the given item against the item requirements of the value-dependency of the
	 * specification.  If the item doesn't meet them, this method throws the
	 * {@link ValidationException}.
	 */
	public final void checkItemDependency(Item item) throws ValidationException {
		String vd = specContainer.getProperty("value-dependency");
		if (vd == null || vd.equals("")) return;

		Container targetSpec = specItem.getChild(vd);
		Container target = this.item.getChild(vd);
		if (targetSpec == null || target == null) throw new ValidationException(
				"There is a missing container with id " + vd + " that is the target of " +
				"a value-dependency for this selected container "
				+ specContainer.getName() + " with id " + specContainer.getId() + "."
		);

		// Check tag-dependency condition before proceeding.  If the tag dependency is set and the
		// target container fails to match, the value-dependency is not checked.
		String td = specContainer.getProperty("tag-dependency");
		boolean tagCondition = true;
		if (td != null && !td.equals("")) {
			tagCondition = hasItemMatching(target, StringUtils.split(td, ",", true));
		}

		// Evaluate value-dependency condition.
		if (!tagCondition || !item.matchesTags(targetSpec.getTags())
				|| target.getItem(item.getId()) != null) return;

		// The new item doesn't match the condition.  The validation has failed.
		String msg = targetSpec.getName()
				+ " has a different selection.  This selection must be the same as in "
				+ targetSpec.getName()
				+ ".";
		throw new ValidationException(msg);
	}


	/**
	 * Checks that the current item selection does not exceed item quantities allowed by the
	 * configuration.  Only items that exist in the spec are counted.
	 */
	private void checkMaxTypeItems() throws ValidationException {

		// The property is on the top item and contains one or more lines formatted "tag,tag,
		// ...|quantity", separated by "||".
		String dependency = config.getTopItem().getProperty("max-type-items-dependency");
		// Example: "A,B|2||C|1" gives two rules: items matching A,B may total 2, and items
		// matching C may total 1.
		if (dependency == null || dependency.equals("")) return;

		List lines = StringUtils.split(dependency, "||", true);
		for (ListIterator it = lines.listIterator(); it.hasNext(); ) {
			String line = (String) it.next();
			List tokens = StringUtils.split(line, "|", true);
			// A malformed rule is logged and skipped; later rules are still checked.
			if (tokens.size() < 2) {
				Log.w(logTag,	"Invalid \"max-type-items-dependency\" property: " + line);
				continue;
			}

			List itemTags = StringUtils.split((String) tokens.get(0), ",", true);
			int maxQty;
			try {
				maxQty = Integer.parseInt((String) tokens.get(1));
			} catch (NumberFormatException e) {
				Log.w(logTag,	"Quantity is not a number in \"max-type-items-dependency\" " +
								"property: " + line);
				// A non-numeric quantity skips this rule; later rules are still checked.
				continue;
			}

			Item specItem = null;
			for (ListIterator sit = container.getItems().listIterator(); sit.hasNext(); ) {
				Item i = (Item) sit.next();
				specItem = this.config.getBaseSpec().getItem(i.getId());
				if (specItem != null && specItem.matchesTags((Iterable) itemTags)) {
					// The count covers the whole tree from the root item, not just this container.
					// It is recomputed for each matching selected item, which repeats work without
					// changing the result.
					int qty = countItems(this.config.getRootItem(), itemTags);
					if (qty > maxQty) {
						throw new ValidationException(this.config.getSpec().getPropertyOrDefault(
								"ERROR_CONFIG_MAX_TYPE_ITEMS",  "Exceeded item count") + "\n"
								+ specItem.getName() + " : " + maxQty + " items");
					}
				}
			}
		}
	}


	public final boolean isPreselected() {
		// The property is "1" when preselection is enabled.
		String prop = specContainer.getProperty("preselect");
		// Any value other than "1", including null, means no preselection.
		return prop != null && prop.equals("1");
	}


	/**
	 * Returns the list of items that can be selected for this container based upon the current
	 * state of the configuration.  The available items must satisfy all of the following
	 * conditions:
	 *
	 * <ul>
	 *  <li>All tags must match, unless a conditional tag override replaces the list
	 *  <li>Required items must exist in the configuration
	 *  <li>If the selection has an exists-dependency with a matching conditional-override, only
	 *  the item selected in the referenced container remains.
	 *  <li>If the selection has a filter-dependency specified, then the filter-dependency of the
	 *  available items must list every tag of the item selected in the referenced container.
	 * </ul>
	 *
	 * This list may also contain items that are already selected.
	 */
	public final List getAvailableItems() {
		// Order matters: an override replaces the tag-matched list first, and the requires, exists
		// and filter steps then narrow whatever list results.
		List lst = this.config.getBaseSpec().getMatchingItems(this.specContainer.getTags());

		// Check for conditional override: if present, replace the list of items.  This is done
		// before filtering by filter-dependency.
		TagOverride tagOverride;
		if (null != (tagOverride = findConditionalOverride())) {
			List plst = StringUtils.split(tagOverride.tag, ",", true);
			lst = new ArrayList();
			for (Iterator it = plst.listIterator(); it.hasNext(); ) {
				// Ids are trimmed, and ids unknown to the base spec are logged and dropped.
				String id = ((String) it.next()).trim();
				Item item = this.config.getBaseSpec().getItem(id);
				if (item != null) {
					lst.add(item);
				} else {
					Log.w(logTag, "Unknown spec item id " + id);
				}
			}
		}

		// Check for required flags.
		lst = filterRequired(lst);

		// Check for exists-dependency and filter as necessary.
		lst = filterByExistsDependency(lst);

		// Check for filter-dependency and filter as necessary.
		lst = filterByFilterDependency(lst);

		return lst;
	}


	/**
	 * Applies the configured effects for all items in this container.
	 */
	public final void applyItemEffects() {
		for (ListIterator it = container.getItems().listIterator(); it.hasNext(); ) {
			Item item = (Item) it.next();
			ChassisFactory.applyEffects(config.getSpec(), config.getBaseSpec(), item);
		}
	}


	/**
	 * Returns the maximum number of items allowed in this container.  If a conditional tag
	 * override applies, this is the total quantity of the config container named by the override.
	 */
	public final int getMaxQuantity() {
		TagOverride tagOverride;
		if (null != (tagOverride = findConditionalOverride())) {
			// The limit becomes the total quantity of the config container whose id matches the
			// spec container that declared the override.
			Container c = item.getChild(tagOverride.container.getId());
			return c.getTotalQuantity();
		}

		return specContainer.getMaxItems();
	}


	public final void removeDisallowedItems() {
		List allowed = this.getAvailableItems();
		List toRemove = new ArrayList();
		// Ids are collected first and removed afterwards, so the item list is never changed while
		// it is being iterated.
		for (ListIterator it = container.getItems().listIterator(); it.hasNext(); ) {
			boolean found = false;
			Item sel = (Item) it.next();
			for (ListIterator ait = allowed.listIterator(); ait.hasNext(); ) {
				Item i = (Item) ait.next();
				if (sel.getId().equals(i.getId())) {
					found = true;
					break;
				}
			}
			if (!found) {
				toRemove.add(sel.getId());
			}
		}

		// A single notification after all removals, and none when nothing was removed.
		if (toRemove.size() > 0) {
			for (ListIterator it = toRemove.listIterator(); it.hasNext(); ) {
				container.removeItem((String) it.next());
			}
			notifyListeners();
		}
	}


	/**
	 * Removes items that have tags listed in the NOOP_ITEM_TAGS property from the spec.
	 */
	public final void removeNoopItems() {
		// When NOOP_ITEM_TAGS is unset, the single tag "none" is used. Tags are read from the
		// base spec entry of each selected item.
		String noop = this.config.getSpec().getPropertyOrDefault("NOOP_ITEM_TAGS", "none");
		List noopTags = StringUtils.split(noop, ",", true);
		List toRemove = new ArrayList();
		for (ListIterator it = container.getItems().listIterator(); it.hasNext(); ) {
			boolean found = false;
			Item sel = (Item) it.next();
			Item selSpec = this.config.getBaseSpec().getItem(sel.getId());

			for (ListIterator ait = noopTags.listIterator(); ait.hasNext(); ) {
				String tag = (String) ait.next();
				if (selSpec != null && selSpec.getTags().contains(tag)) {
					found = true;
					break;
				}
			}

			if (found) toRemove.add(sel.getId());
		}

		if (toRemove.size() > 0) {
			for (ListIterator it = toRemove.listIterator(); it.hasNext(); ) {
				container.removeItem((String) it.next());
			}
			notifyListeners();
		}
	}


	/**
	 * Creates a list of items made up of only those that meet the item requirements of the
	 * "requires" property.
	 */
	private List filterRequired(List items) {
		List lst = new ArrayList();

		for (ListIterator it = items.listIterator(); it.hasNext(); ) {
			boolean add = true;
			Item item = (Item) it.next();

			String req = item.getProperty("requires");
			// An item with no "requires" property is always kept. Otherwise every listed id is
			// tested against the whole config.
			if (req != null) {
				List arr = StringUtils.split(req, ",", true);
				add = config.getConfig().matchesIds(arr);
			}

			if (add) lst.add(item);
		}

		return lst;
	}


	private List filterByFilterDependency(List items) {
		String vd = specContainer.getProperty("filter-dependency");
		if (vd == null || vd.equals("")) return items;
		Container target = specItem.getChild(vd);
		Container target2 = item.getChild(vd);
		// No target, or an empty target, leaves the list unfiltered.
		if (target == null || target2 == null || target2.getQuantitySum() <= 0) return items;

		// Only the first item in the target container is used; its quantity doesn't matter.
		Item item = (Item) target2.getItems().get(0);

		// Retrieve the item's tags from the base spec.
		item = config.getBaseSpec().getItem(item.getId());

		List lst = new ArrayList();
		for (ListIterator it = items.listIterator(); it.hasNext(); ) {
			Item availItem = (Item) it.next();
			String afd = availItem.getProperty("filter-dependency");
			boolean add = false;

			// Available items without their own filter-dependency are always kept.
			if (afd == null || afd.equals("")) {
				add = true;
			} else {
				List aarr = StringUtils.split(afd, ",", true);
				add = true;

				// Every tag of the target item must be listed in the available item's filter-dependency.
				for (Iterator it2 = item.getTags().iterator(); it2.hasNext(); ) {
					String tag = (String) it2.next();
					boolean found = false;
					for (ListIterator ait2 = aarr.listIterator(); ait2.hasNext(); ) {
						String atag = (String) ait2.next();
						if (atag.equals(tag)) {
							found = true;
							break;
						}
					}
					if (!found) {
						add = false;
						break;
					}
				}
			}

			if (add) lst.add(availItem);
		}

		return lst;
	}


	/**
	 * Returns a list of only those items that match the exists-dependency requirements.  If the
	 * item selected in the dependency container is listed in the conditional-override property,
	 * only the items with that id are kept.
	 */
	private List filterByExistsDependency(List items) {
		String dependency = specContainer.getProperty("exists-dependency");
		if (dependency == null || dependency.equals("")) return items;

		Container specCont = specItem.getChild(dependency);
		Container depCont = item.getChild(dependency);
		// A missing or empty dependency container leaves the list unfiltered.
		if (specCont == null || depCont == null || depCont.getQuantitySum() <= 0) return items;

		// Get the token list from conditional-override property.  If the item in the dependent
		// container is present in this list, then this container should be filtered.  The only
		// thing specified in the conditional override list is the item ID in the dependent
		// container that enables this container.
		Item dependents[] = {(Item) depCont.getItems().get(0)};
		String coprop = specContainer.getProperty("conditional-override");
		if (coprop != null && !coprop.equals("")) {
			List tokens = StringUtils.split(coprop, ",", true);

			// If the item in the dependent container is present in the conditional-override list,
			// then this container is filtered by it.
			for (ListIterator it = tokens.listIterator(); it.hasNext(); ) {
				String id = (String) it.next();
				// When the dependent item's id is not listed, the list is returned unchanged.
				if (!id.equals(dependents[0].getId())) continue;

				// Keep only the given items that match the item in the dependent container.
				List filtered = new ArrayList();
				for (Iterator it2 = items.iterator(); it2.hasNext(); ) {
					Item filter = (Item) it2.next();
					// Only available items with the same id as the dependent item survive, so the
					// result is empty if that id isn't available.
					if (dependents[0].getId().equals(filter.getId())) filtered.add(filter);
				}
				items = filtered;
				break;
			}
		}

		return items;
	}


	/**
	 * Find tag-overrides specified on the containers of the spec parent item.  Each override has
	 * the following 3 components concatenated together with the pipe character:
	 * 1 - Tag of the item selected in the container holding the property.
	 * 2 - Id of the container the override applies to.
	 * 3 - The comma separated item ids that replace the available items.
	 */
	private TagOverride findConditionalOverride() {
		// Iterate over the Containers of the spec parent item.
		for (Iterator it = specItem.getChildren().iterator(); it.hasNext(); ) {
			Container pcont = (Container) it.next();
			String pprop = pcont.getProperty("conditional-tag-override");
			List alst = StringUtils.split(pprop, "||", true);
			for (ListIterator it2 = alst.listIterator(); it2.hasNext(); ) {
				String astr = (String) it2.next();
				List tarr = StringUtils.split(astr, "|", true);
				// Entries that don't split into exactly three parts are ignored.
				if (tarr.size() != 3) continue;

				String tag = (String) tarr.get(0);
				String cont = (String) tarr.get(1);
				String ovr = (String) tarr.get(2);

				// Is this the override for the container represented by THIS selection?
				if (!specContainer.getId().equals(cont)) continue;

				// Does the item in the associated container match the tag?  Find the config container
				// corresponding to the spec parent container.  If the config has an item that matches
				// the tag, then it is a go.
				Container ccont = item.getChild(pcont.getId());
				// The config container is found by the id of the spec container that declares the
				// property.
				if (ccont == null) continue;

				for (Iterator cit2 = ccont.getItems().iterator(); cit2.hasNext(); ) {
					Item ccitem = (Item) cit2.next();
					Item bitem = config.getBaseSpec().getItem(ccitem.getId());
					// Selected items unknown to the base spec cannot match a tag and are skipped.
					if (bitem == null) continue;

					if (bitem.getTags().contains(tag)) {
						// A matching item was found; build the override and return it.
						TagOverride override = new TagOverride();
						override.container = pcont;
						override.tag = ovr;
						return override;
					}
				}
			}
		}

		return null;
	}


	/**
	 * Returns true when any item's base spec entry matches the tags. An empty container gives
	 * false.
	 */
	private boolean hasItemMatching(Container cont, List tags) {
		for (ListIterator it = cont.getItems().listIterator(); it.hasNext(); ) {
			Item item = (Item) it.next();
			Item item2 = this.config.getBaseSpec().getItem(item.getId());

			if (item2 != null && item2.matchesTags((Iterable) tags)) return true;
		}

		return false;
	}


	private void notifyListeners() {
		// Listeners run in registration order.
		for (ListIterator it = listeners.listIterator(); it.hasNext(); ) {
			OnChangeListener listener = (OnChangeListener) it.next();
			try {
				listener.onChange();
			} catch (Exception e) {
				// A failing listener is logged so the others still run and the state change
				// stands.
				Log.e(logTag, "Error from onChangeListener", e);
			}
		}
	}


	private int countItems(com.dalralia.android.common.config.Item node, Collection tags) {
		int c = 0;

		// A node adds its own quantity only if it is known to the base spec and its base spec item
		// matches the tags (config items carry no tags).
		if (this.config.getBaseSpec().getItem(node.getId()) != null
				&& this.config.getBaseSpec().getItem(node.getId()).matchesTags(tags)) {
			c += node.getQuantity();
		}

		// Children are visited whether or not this node matched, so matches nested under
		// non-matching items are still counted.
		for (Iterator it = node.getChildren().iterator(); it.hasNext(); ) {
			Container cont = (Container) it.next();
			for (Iterator it2 = cont.getItems().iterator(); it2.hasNext(); ) {
				Item item = (Item) it2.next();
				c += countItems(item, tags);
			}
		}

		return c;
	}
}
