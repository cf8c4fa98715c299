package com.dalralia.android.common.adl.ui.init;

import android.app.Dialog;
import android.view.View;

/**
 * Hands the dialog from construction, not the clicked view, to submitLicenseKey.
 */
final class EditLicenseDialogOkListener implements View.OnClickListener {
  private final Dialog dialog;
  final EditLicenseActivity activity;

  EditLicenseDialogOkListener(EditLicenseActivity activity, Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    activity.submitLicenseKey(dialog);
  }
}
