/*
 * Declares seven callbacks for code that drives a config list, taking an Activity, Item, Spec or
 * nothing; three of them return a boolean.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

public interface ConfigListCallbacks {

    void attachActivity(Activity activity);

    void selectPowerItem(Item item);

    void refresh();

    boolean canDelete();

    boolean isEmpty();

    boolean isSearching();

    void selectConfig(Spec spec);
}
