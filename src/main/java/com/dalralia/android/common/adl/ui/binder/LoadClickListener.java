/*
 * Handles the load button by passing a LoadItemsTask to the activity's dispatchAction with the
 * progress label "Loading".
 */
package com.dalralia.android.common.adl.ui.binder;

import android.view.View;

final class LoadClickListener implements View.OnClickListener {

  final BinderListActivity activity;

  LoadClickListener(BinderListActivity activity) {
    this.activity = activity;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void onClick(View v) {
    // Load the items
    activity.dispatchAction(new LoadItemsTask(), "Loading");
  }
}
