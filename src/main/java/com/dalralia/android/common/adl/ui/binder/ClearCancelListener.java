/*
 * Handles "No" on the clear dialog (id 2) by cancelling it, so no items are cleared.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

final class ClearCancelListener implements DialogInterface.OnClickListener {

  final BinderListActivity activity;

  ClearCancelListener(BinderListActivity activity) {
    this.activity = activity;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void onClick(DialogInterface dialog, int id) {
    dialog.cancel();
  }
}
