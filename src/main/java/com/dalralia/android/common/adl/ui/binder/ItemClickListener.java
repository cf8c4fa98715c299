/*
 * Makes a plain tap on a list row open the same context menu as a long press, so Open, View and
 * Delete are reached by tapping.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {

  final BinderListActivity activity;

  ItemClickListener(BinderListActivity activity) {
    this.activity = activity;
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public final void onItemClick(AdapterView parent, View v, int position, long id) {
    // Display context menu
    parent.showContextMenuForChild(v);
  }
}
