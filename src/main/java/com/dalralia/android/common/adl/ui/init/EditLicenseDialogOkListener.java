package com.dalralia.android.common.adl.ui.init;

import android.app.Dialog;
import android.view.View;

/**
 * Hands the dialog from construction, not the clicked view, to the license code submission.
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
    EditLicenseActivity.access$600(activity, dialog);
  }
}
