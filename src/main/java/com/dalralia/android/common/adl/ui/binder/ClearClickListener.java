/*
 * Handles the clear button by showing confirmation dialog 2; nothing is cleared until
 * ClearConfirmListener runs.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {

  final BinderListActivity activity;

  ClearClickListener(BinderListActivity activity) {
    this.activity = activity;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void onClick(View v) {
    activity.showDialog(2); // Show clear dialog
  }
}
