/*
 * Tab switch handler: the tag myConfigs calls loadMyConfigs and sharedConfigs calls
 * loadSharedConfigs on the owner; any other tag is ignored.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.widget.TabHost;

final class ConfigTabChangeListener
   implements TabHost.OnTabChangeListener
{

   ConfigTabChangeListener( ConfigListActivity configlistactivity )
   {
      owner = configlistactivity;
   }

   @Override
   public final void onTabChanged( String s )
   {
      if( s.equals( "myConfigs" ) )
         owner.loadMyConfigs();
      else
      if( s.equals( "sharedConfigs" ) )
         owner.loadSharedConfigs();
   }

   final ConfigListActivity owner;
}
