package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * Click listener that ignores the view and submits the login.
 */
final class EditCredentialsClickListener implements View.OnClickListener {
  final EditCredentialsActivity activity;

  EditCredentialsClickListener(EditCredentialsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    EditCredentialsActivity.submitLogin(activity);
  }
}
