package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * Click listener that ignores the view and opens the account screen.
 */
final class EditCredentialsFourthClickListener implements View.OnClickListener {
  final EditCredentialsActivity activity;

  EditCredentialsFourthClickListener(EditCredentialsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    EditCredentialsActivity.changeAccount(activity);
  }
}
