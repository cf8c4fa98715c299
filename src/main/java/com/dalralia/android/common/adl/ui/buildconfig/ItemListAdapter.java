/*
 * Adapts a list of Item objects to the platform's one-line list row, showing each item's name.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalralia.android.common.config.Item;

import java.util.List;

/**
 * List adapter for top items.
 */
final class ItemListAdapter extends ArrayAdapter {
    final ChooseTopItemActivity activity;

    /**
     * Create an ItemListAdapter.
     *
     * @param activity Calling context.
     * @param context  Context to use.
     * @param items    Items to display.
     */
    ItemListAdapter(ChooseTopItemActivity activity, Context context, List items) {
        // The same built-in row layout is given to the base adapter and inflated in getView.
        super(context, android.R.layout.simple_list_item_1, items);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as it is. A new row is inflated only when none is offered, and
        // parent supplies only its layout parameters because the row is not attached.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // Every element must be an Item, or this cast throws ClassCastException.
        Item item = (Item) getItem(position);
        TextView text1 = (TextView) v.findViewById(android.R.id.text1);
        text1.setText(item.getName());
        return v;
    }
}
