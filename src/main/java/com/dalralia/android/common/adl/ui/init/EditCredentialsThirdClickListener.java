package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * Click listener that ignores the view and opens settings editing.
 */
final class EditCredentialsThirdClickListener implements View.OnClickListener {
  final EditCredentialsActivity activity;

  EditCredentialsThirdClickListener(EditCredentialsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.editSettings();
  }
}
