/*
 * Handles a click by asking the viewing activity's actions to open the item it currently shows.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.view.View;

final class RssFeedItemClickListener implements View.OnClickListener {
    final ViewRssFeedItemActivity activity;

    RssFeedItemClickListener(ViewRssFeedItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.actions.open(activity.item);
    }
}
