package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

/**
 * Overwrite confirm handler of dialog 1002. It dismisses the dialog first, then publishes the
 * selected config over the shared one of the same name.
 */
final class DismissRefreshOnClickListener
   implements DialogInterface.OnClickListener
{

   DismissRefreshOnClickListener( ConfigActions configactions )
   {
      owner = configactions;
   }

   @Override
   public final void onClick( DialogInterface dialoginterface, int i )
   {
      dialoginterface.dismiss();
      owner.publishSelectedConfig();
   }

   final ConfigActions owner;
}
