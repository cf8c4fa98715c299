package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * Click listener that ignores the view and starts the license purchase.
 */
final class EditLicenseThirdClickListener implements View.OnClickListener {
  final EditLicenseActivity activity;

  EditLicenseThirdClickListener(EditLicenseActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.buyLicense();
  }
}
