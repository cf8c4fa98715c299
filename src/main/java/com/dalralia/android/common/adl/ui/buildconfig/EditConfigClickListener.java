package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Launches the add options screen of an EditConfigActivity when clicked.
 */
final class EditConfigClickListener implements View.OnClickListener {

  final EditConfigActivity activity;

  EditConfigClickListener(EditConfigActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    // Any click on the attached view opens the add options screen.
    activity.launchAddOptions();
  }
}
