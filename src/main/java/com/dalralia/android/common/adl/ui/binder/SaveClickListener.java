/*
 * Handles the save button by passing SaveItemsTask(0) to dispatchAction. The save offered before
 * emailing uses SaveItemsTask(1) instead.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {

  final BinderListActivity activity;

  SaveClickListener(BinderListActivity activity) {
    this.activity = activity;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void onClick(View v) {
    activity.dispatchAction(new SaveItemsTask(0), "Saving");
  }
}
