/*
 * Item click listener that reads the tapped row's item from the adapter and passes it to the
 * activity as the selected app.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;
import android.widget.AdapterView;

final class SetAccountAppItemClickListener implements AdapterView.OnItemClickListener {
  final SetAccountAppActivity activity;

  SetAccountAppItemClickListener(SetAccountAppActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    // The adapter's items must be Strings, or this cast throws.
    String listItem = (String) parent.getAdapter().getItem(position);
    activity.selectApp(listItem);
  }
}
