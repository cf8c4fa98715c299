/*
 * Click handler that cancels the dialog it was built with, so the dialog closes as cancelled
 * rather than dismissed.
 */
package com.dalralia.android.common.adl.ui.form;

import android.app.Dialog;
import android.view.View;

final class CancelClickListener implements View.OnClickListener
{
  private final Dialog dialog;

  CancelClickListener( Dialog dialog )
  {
    this.dialog = dialog;
  }

  public final void onClick( View source )
  {
    dialog.cancel();
  }

}
