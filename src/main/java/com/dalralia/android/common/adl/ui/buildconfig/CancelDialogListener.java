/*
 * Dialog button handler that cancels its dialog whichever button index is clicked; cancel, unlike
 * dismiss, also fires the dialog's cancel listener.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

final class CancelDialogListener
   implements DialogInterface.OnClickListener
{

   CancelDialogListener( ConfigActions configactions )
   {
      owner = configactions;
   }

   @Override
   public final void onClick( DialogInterface dialoginterface, int i )
   {
      dialoginterface.cancel();
   }

   final ConfigActions owner;
}
