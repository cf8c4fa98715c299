/*
 * Handles the refresh button by clearing any search filter, which also hides the results bar
 * through applyFilter(null).
 */
package com.dalralia.android.common.adl.ui.binder;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {

  final BinderListActivity activity;

  RefreshClickListener(BinderListActivity activity) {
    this.activity = activity;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void onClick(View v) {
    // Clear the filtering
    activity.applyFilter(null);
  }
}
