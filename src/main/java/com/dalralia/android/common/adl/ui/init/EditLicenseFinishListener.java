/*
 * Click listener that ignores the clicked view and finishes the license activity, closing that
 * screen.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

final class EditLicenseFinishListener implements View.OnClickListener {
  final EditLicenseActivity activity;

  EditLicenseFinishListener(EditLicenseActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.finish();
  }
}
