package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

/**
 * Confirm handler. It dismisses the dialog first, then lets the owning ConfigActions act on the
 * confirmation.
 */
final class DismissRefreshListener
   implements DialogInterface.OnClickListener
{

   DismissRefreshListener( ConfigActions configactions )
   {
      owner = configactions;
   }

   @Override
   public final void onClick( DialogInterface dialoginterface, int i )
   {
      dialoginterface.dismiss();
      ConfigActions.onDialogConfirmed( owner );
   }

   final ConfigActions owner;
}
