/*
 * Handles "Yes" on the delete dialog by building a DeleteItemTask from the link and view type that
 * the activity recorded when the Delete menu command was chosen.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
  
  final BinderListActivity activity;
  
  DeleteConfirmListener(BinderListActivity activity) {
    this.activity = activity;
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public final void onClick(DialogInterface dialog, int id) {
    dialog.dismiss();
    final DeleteItemTask task = new DeleteItemTask(activity.selectedLink, activity.selectedType);
    activity.dispatchAction(task, "Deleting");
  }
}
