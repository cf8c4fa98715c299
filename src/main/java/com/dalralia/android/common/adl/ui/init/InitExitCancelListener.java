/*
 * Dialog cancel listener that finishes the init activity when the dialog is cancelled, for example
 * with the back key.
 */
package com.dalralia.android.common.adl.ui.init;

import android.content.DialogInterface;

final class InitExitCancelListener implements DialogInterface.OnCancelListener {
  final InitActivity activity;

  InitExitCancelListener(InitActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface) {
    activity.finish();
  }
}
