package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;
import android.widget.AdapterView;

/**
 * Completes the item selection of a BaseItemListPickerActivity when a list item is clicked.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {

  final BaseItemListPickerActivity picker;

  ItemClickListener(BaseItemListPickerActivity picker) {
    this.picker = picker;
  }


  @Override
  public final void onItemClick(AdapterView av, View view, int pos, long id) {
    // The adapter entry at the clicked position must be a ConfigItem.
    ConfigItem item = (ConfigItem) this.picker.adapter.getItem(pos);
    BaseItemListPickerActivity.onItemClicked(this.picker, item);
  }
}
