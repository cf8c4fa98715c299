/*
 * Handles the email button. When any catalog items exist, it first asks through dialog 4 whether
 * to save them; otherwise it emails the brochure at once.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.view.View;

final class EmailClickListener implements View.OnClickListener {

  final BinderListActivity activity;

  EmailClickListener(BinderListActivity activity) {
    this.activity = activity;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void onClick(View v) {
    if (activity.adapter.getCatalogItems().size() > 0) {
      activity.showDialog(4); // Show unsaved items dialog
    }
    else {
      activity.emailBrochure();
    }
  }
}
