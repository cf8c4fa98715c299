package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * Click listener that ignores the view and opens the reset-password page.
 */
final class EditCredentialsThirdClickListener implements View.OnClickListener {
  final EditCredentialsActivity activity;

  EditCredentialsThirdClickListener(EditCredentialsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    EditCredentialsActivity.openResetPassword(activity);
  }
}
