/*
 * Click listener that ignores the clicked view and asks the settings activity it holds to flush
 * the cache.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

final class EditSettingsSecondClickListener implements View.OnClickListener {
  final EditSettingsActivity activity;

  EditSettingsSecondClickListener(EditSettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.flushCache();
  }
}
