/*
 * Click listener that ignores the clicked view and calls goToInit on the license activity it
 * holds.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

final class EditLicenseSubmitListener implements View.OnClickListener {
  final EditLicenseActivity activity;

  EditLicenseSubmitListener(EditLicenseActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.goToInit();
  }
}
