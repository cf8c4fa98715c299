/*
 * Handles "No" on dialog 4: it dismisses the dialog and emails the brochure, catalog items
 * included, without saving them first.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

final class EmailConfirmListener implements DialogInterface.OnClickListener {
  
  final BinderListActivity activity;
  
  EmailConfirmListener(BinderListActivity activity) {
    this.activity = activity;
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public final void onClick(DialogInterface dialog, int id) {
    dialog.dismiss();
    activity.emailBrochure();
  }
}
