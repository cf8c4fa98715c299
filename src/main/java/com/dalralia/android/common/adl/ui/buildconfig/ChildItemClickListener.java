/*
 * Forwards a click on one child row of a chassis view to that view's listener, along with the item
 * the row was built for. Without a listener the click is ignored.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

import com.dalralia.android.common.config.Item;

final class ChildItemClickListener implements View.OnClickListener {
    final ChassisItemView chassisView;
    private final Item item;
    ChildItemClickListener(ChassisItemView chassisView, Item item) {
        this.chassisView = chassisView;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        if (chassisView.listener != null) {
            chassisView.listener.onChildClicked(chassisView, item);
        }
    }
}
