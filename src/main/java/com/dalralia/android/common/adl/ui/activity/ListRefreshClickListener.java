/*
 * Click handler that calls applySearchQuery with null on the ListAdlScreenActivity it belongs to.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

/**
 * Clears the search filter when clicked.
 */
final class ListRefreshClickListener implements View.OnClickListener {
    final ListAdlScreenActivity activity;

    ListRefreshClickListener(ListAdlScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.applySearchQuery(null);
    }
}
