/*
 * Click listener that ignores the clicked view and cancels the dialog it was constructed with,
 * rather than looking one up.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Dialog;
import android.view.View;

final class EditLicenseDialogCancelListener implements View.OnClickListener {
  private final Dialog dialog;
  final EditLicenseActivity activity;

  EditLicenseDialogCancelListener(EditLicenseActivity activity, Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    this.dialog.cancel();
  }
}
