/*
 * Click handler that asks the owning ConfigListActivity to clear its search; the clicked view is
 * ignored, so one instance can serve any button.
 */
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
      owner.clearSearch();
   }

   final ConfigListActivity owner;
}
