package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

final class ClearSearchClickListener
   implements View.OnClickListener
{

   ClearSearchClickListener( ConfigListActivity configlistactivity )
   {
      owner = configlistactivity;
   }

   @Override
   public final void onClick( View view )
   {
      // Calls openConfigSet with a null id.
      owner.controller.openConfigSet((String) null);
   }

   final ConfigListActivity owner;
}
