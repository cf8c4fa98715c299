package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * Click listener that ignores the view and opens the sign-up page.
 */
final class EditCredentialsSecondClickListener implements View.OnClickListener {
  final EditCredentialsActivity activity;

  EditCredentialsSecondClickListener(EditCredentialsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    EditCredentialsActivity.openSignUp(activity);
  }
}
