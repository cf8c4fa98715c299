/*
 * Click listener that ignores the clicked view and calls the activity's static access$200 helper,
 * passing only the activity.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

final class EditLicenseSecondClickListener implements View.OnClickListener {
  final EditLicenseActivity activity;

  EditLicenseSecondClickListener(EditLicenseActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    EditLicenseActivity.access$200(activity);
  }
}
