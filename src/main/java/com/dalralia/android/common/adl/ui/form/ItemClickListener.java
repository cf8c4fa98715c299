/*
 * Item click handler for the multi-select list: it flips the checked state of the tapped row in
 * the MultiSelectAdapter, which must be the list's adapter.
 */
package com.dalralia.android.common.adl.ui.form;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener
{
  public ItemClickListener()
  {
  }

  public final void onItemClick( AdapterView source, View view, int i, long id )
  {
    MultiSelectAdapter adapter = (MultiSelectAdapter)source.getAdapter();
    adapter.toggleItem( i );
  }

}
