/*
 * Passes the tapped list position to the field stored in SingleSelectField.openField, which
 * prepareDialog must have set first.
 */
package com.dalralia.android.common.adl.ui.form;

import android.content.DialogInterface;

final class SingleSelectDialogListener implements DialogInterface.OnClickListener
{
  public SingleSelectDialogListener()
  {
  }


  public final void onClick( DialogInterface source, int idx )
  {
    SingleSelectField.openField.selectIndex( idx );
  }


}
