package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Button handler that starts a new config set through the list's ConfigActions.
 */
final class AddConfigClickListener
   implements View.OnClickListener
{

   AddConfigClickListener( ConfigListActivity configlistactivity )
   {
      owner = configlistactivity;
   }

   @Override
   public final void onClick( View view )
   {
      owner.controller.openConfigSet((String) null);
   }

   final ConfigListActivity owner;
}
