package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

/**
 * Delete confirm handler of dialog 1003. It dismisses the dialog first, then lets the owning
 * ConfigActions delete the selected config.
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
      owner.deleteSelectedConfig();
   }

   final ConfigActions owner;
}
