/*
 * Click listener that ignores the clicked view and saves the account through the activity's static
 * saveAccount helper.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

final class EditAccountClickListener implements View.OnClickListener {
  final EditAccountActivity activity;

  EditAccountClickListener(EditAccountActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    EditAccountActivity.saveAccount(activity);
  }
}
