/*
 * Handles "Yes" on dialog 4 by dismissing it and dispatching SaveItemsTask(1) with the label
 * "Saving"; the email is not sent from here.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

final class SaveConfirmListener implements DialogInterface.OnClickListener {
  
  final BinderListActivity activity;
  
  SaveConfirmListener(BinderListActivity activity) {
    this.activity = activity;
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public final void onClick(DialogInterface dialog, int id) {
    dialog.dismiss();
    activity.dispatchAction(new SaveItemsTask(1), "Saving");
  }
}
