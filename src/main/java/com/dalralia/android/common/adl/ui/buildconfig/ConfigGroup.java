/*
 * Named group of Specs kept in ascending case-insensitive name order. Each add or remove builds a
 * new array and replaces the old one. Lookups match names exactly and return the first hit.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.config.Spec;

public final class ConfigGroup {

    private String name;
    private Spec configs[];

    public ConfigGroup(String name) {
        this.name = name;
        this.configs = new Spec[0];
    }

    public final String getName() {
        return name;
    }

    /**
     * Returns the live array. Because add and remove swap in a new array, an array fetched earlier
     * keeps its old contents.
     */
    public final Spec[] getConfigs() {
        return configs;
    }

    public final Spec findConfig(String id) {
        for(int i = 0; i < configs.length; i++) {
            if(id.equals(configs[i].getName()))
                return configs[i];
        }

        return null;
    }

    public final void addConfig(Spec cfg) {
        Spec newConfigs[] = new Spec[configs.length + 1];
        String newName = cfg.getName().toLowerCase();
        boolean added = false;
        int j = 0;
        for(int i = 0; i < configs.length; i++) {
            if(!added) {
                // The strict less-than puts the new Spec before the first entry with a greater
                // lowercased name and after any equal ones. For example, adding Beta to [alpha,
                // Gamma] gives [alpha, Beta, Gamma].
                if(newName.compareTo(configs[i].getName().toLowerCase()) < 0) {
                    newConfigs[j++] = cfg;
                    added = true;
                }
            }
            newConfigs[j++] = configs[i];
        }

        if(!added)
            newConfigs[newConfigs.length - 1] = cfg;
        configs = newConfigs;
    }

    public final void removeConfig(Spec cfg) {
        // Nothing to remove when no config of that name is in the group
        if(findConfig(cfg.getName()) == null)
            return;
        // One slot smaller works because the guard above found a Spec with this name, so the loop
        // below skips exactly one entry.
        Spec newConfigs[] = new Spec[configs.length - 1];
        boolean removed = false;
        int j = 0;
        for(int i = 0; i < configs.length; i++) {
            if(!removed && cfg.getName().equals(configs[i].getName())) {
                removed = true;
                continue;
            }
            newConfigs[j++] = configs[i];
        }

        if(removed)
            configs = newConfigs;
    }
}
