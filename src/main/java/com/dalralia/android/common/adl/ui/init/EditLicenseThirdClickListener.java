package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * Click listener that ignores the view and opens the license request page.
 */
final class EditLicenseThirdClickListener implements View.OnClickListener {
  final EditLicenseActivity activity;

  EditLicenseThirdClickListener(EditLicenseActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    EditLicenseActivity.access$300(activity);
  }
}
