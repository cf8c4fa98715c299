/*
 * Handles "No" on the delete dialog (id 3) by cancelling it; the recorded selection stays
 * unchanged.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
  
  final BinderListActivity activity;
  
  DeleteCancelListener(BinderListActivity activity) {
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
