/*
 * Click handler for the multi-select dialog's confirm button: it copies the checked keys from the
 * list's adapter into the owning field, redraws the field's summary text, then dismisses the
 * dialog.
 */
package com.dalralia.android.common.adl.ui.form;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

final class ConfirmClickListener implements View.OnClickListener
{
  final MultiSelectField owner;
  private final Dialog dialog;

  ConfirmClickListener( MultiSelectField owner, Dialog dialog )
  {
    this.owner = owner;
    this.dialog = dialog;
  }

  public final void onClick( View source )
  {
    // Assumes the same layout that MultiSelectField.prepareDialog reads: a ListView with id
    // android.R.id.list whose adapter is a MultiSelectAdapter.
    ListView listView = (ListView)dialog.findViewById( android.R.id.list );
    MultiSelectAdapter adapter = (MultiSelectAdapter)listView.getAdapter();
    owner.selected = adapter.getSelectedValues();
    owner.getSubmitText();
    dialog.dismiss();
  }

}
