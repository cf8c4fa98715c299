/*
 * Dialog button listener that finishes the init activity whichever button is pressed, because the
 * button index is ignored.
 */
package com.dalralia.android.common.adl.ui.init;

import android.content.DialogInterface;

final class InitExitOkListener implements DialogInterface.OnClickListener {
  final InitActivity activity;

  InitExitOkListener(InitActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int num) {
    activity.finish();
  }
}
