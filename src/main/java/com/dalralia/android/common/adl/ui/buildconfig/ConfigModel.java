package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.config.Spec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A set of saved configurations, grouped by their "configset" property. A config without one
 * forms a group under its own name. Groups stay sorted by lower-cased name, like the configs
 * inside a ConfigGroup.
 */
public final class ConfigModel {

	private List groups;

	public ConfigModel() {
		this.groups = new ArrayList();
	}

	public final ConfigGroup[] getGroups() {
		return (ConfigGroup[]) groups.toArray(new ConfigGroup[groups.size()]);
	}

	/**
	 * The number of configs in all groups.
	 */
	public final int size() {
		int count = 0;
		for (Iterator i = groups.iterator(); i.hasNext(); ) {
			count += ((ConfigGroup) i.next()).getConfigs().length;
		}
		return count;
	}

	/**
	 * Returns the first config with the given name in any group, or null.
	 */
	public final Spec findConfig(String name) {
		if (name == null) {
			return null;
		}
		for (Iterator i = groups.iterator(); i.hasNext(); ) {
			Spec config = ((ConfigGroup) i.next()).findConfig(name);
			if (config != null) {
				return config;
			}
		}
		return null;
	}

	public final void addSpec(Spec config) {
		String groupName = config.getProperty("configset");
		if (groupName == null || groupName.equals("")) {
			groupName = config.getName();
		}

		ConfigGroup group = null;
		int index = 0;
		for (; index < groups.size(); index++) {
			ConfigGroup g = (ConfigGroup) groups.get(index);
			if (g.getName().equals(groupName)) {
				group = g;
				break;
			}
			if (groupName.toLowerCase().compareTo(g.getName().toLowerCase()) < 0) {
				break;
			}
		}
		if (group == null) {
			group = new ConfigGroup(groupName);
			groups.add(index, group);
		}
		group.addConfig(config);
	}

	/**
	 * Removes the config of that name from every group; a group left empty is dropped.
	 */
	public final void removeSpec(Spec config) {
		for (Iterator i = groups.iterator(); i.hasNext(); ) {
			ConfigGroup group = (ConfigGroup) i.next();
			while (group.findConfig(config.getName()) != null) {
				group.removeConfig(config);
			}
			if (group.getConfigs().length == 0) {
				i.remove();
			}
		}
	}
}
