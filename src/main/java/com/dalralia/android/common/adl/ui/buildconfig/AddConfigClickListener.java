package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Button handler that forwards to ConfigListActivity.addConfig.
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
      ConfigListActivity.addConfig( owner );
   }

   final ConfigListActivity owner;
}
