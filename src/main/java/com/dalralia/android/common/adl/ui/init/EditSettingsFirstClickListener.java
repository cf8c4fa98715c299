/*
 * Click listener that ignores the clicked view and asks the settings activity it holds to save
 * settings.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

final class EditSettingsFirstClickListener implements View.OnClickListener {
  final EditSettingsActivity activity;

  EditSettingsFirstClickListener(EditSettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.saveSettings();
  }
}
