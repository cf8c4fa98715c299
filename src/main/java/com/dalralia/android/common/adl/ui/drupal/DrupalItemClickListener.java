/*
 * Grid icon click handler that holds its activity and item and, on every click, opens that item's
 * node list.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.view.View;

final class DrupalItemClickListener implements
    android.view.View.OnClickListener {
    final DrupalActivity activity;
    private final DrupalItem item;

    DrupalItemClickListener(final DrupalActivity activity, final DrupalItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(final View v) {
        activity.openNodeList(item);
    }
}
