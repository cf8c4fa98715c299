package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * Click listener that ignores the view and clears the search.
 */
final class SetAccountAppClickListener implements View.OnClickListener {
  final SetAccountAppActivity activity;

  SetAccountAppClickListener(SetAccountAppActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View button) {
    activity.clearSearch();
  }
}
