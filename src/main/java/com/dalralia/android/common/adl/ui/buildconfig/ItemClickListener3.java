package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dalralia.android.common.config.Item;

/**
 * Handle list item clicks by showing the item's context menu or opening the item.
 */
final class ItemClickListener3 implements AdapterView.OnItemClickListener {
    final ChooseTopItemActivity activity;

    /**
     * Listener for clicks on a list item.
     *
     * @param activity Calling context.
     */
    ItemClickListener3(ChooseTopItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Adapter a = adapterView.getAdapter();
        // The adapter must hold Item objects.
        Item item = (Item) a.getItem(position);
        // Items for which hasInfo is true open the list's context menu instead; all other
        // items open directly.
        if (ChooseTopItemActivity.hasInfo(item)) {
            adapterView.showContextMenuForChild(view);
        } else {
            activity.openItem(item);
        }
    }
}
