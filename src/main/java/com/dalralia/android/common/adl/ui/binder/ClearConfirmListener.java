/*
 * Handles "Yes" on the clear dialog: it dismisses the dialog, then passes a ClearSavedItemsTask to
 * the activity's dispatchAction with the label "Clearing".
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

final class ClearConfirmListener implements DialogInterface.OnClickListener {

  final BinderListActivity activity;

  ClearConfirmListener(BinderListActivity activity) {
    this.activity = activity;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void onClick(DialogInterface dialog, int id) {
    dialog.dismiss();
    activity.dispatchAction(new ClearSavedItemsTask(), "Clearing");
  }
}
