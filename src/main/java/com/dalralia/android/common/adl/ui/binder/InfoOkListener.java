/*
 * Handles "Ok" on the info dialog by dismissing it. The activity reference is stored but not read
 * here.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

final class InfoOkListener implements DialogInterface.OnClickListener {

  final BinderListActivity activity;

  InfoOkListener(BinderListActivity activity) {
    this.activity = activity;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void onClick(DialogInterface dialog, int id) {
    dialog.dismiss();
  }
}
