/*
 * Routes a tap on the config list by the owner's mode. Mode 1 opens the row's context menu, and
 * mode 2 starts a quote for the tapped group or single Spec. Any other mode logs a warning and
 * shows a short toast.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dalralia.android.common.config.Spec;

final class ConfigItemClickListener
   implements AdapterView.OnItemClickListener
{

	ConfigItemClickListener( ConfigListActivity configlistactivity )
	{
		owner = configlistactivity;
	}

	@Override
	public final void onItemClick( AdapterView adapterview, View view, int position, long id )
	{
	    Object obj = owner.adapter.getItem(position);
	    switch(owner.mode) {
    		case 1:
    		{
			    adapterview.showContextMenuForChild(view);
    		}
    		break;
    		
    		case 2:
    		{
    	        // Header rows come back from the adapter as ConfigGroup and config rows as Spec,
    	        // so the type picks the quote call.
    	        if(obj instanceof ConfigGroup) {
    	            ConfigGroup group = (ConfigGroup)obj;
    	            this.owner.controller.startQuoteSet(group);
    	        } else {
    	            Spec cfg = (Spec)obj;
    	            this.owner.controller.startQuote(cfg);
    	        }
    	        break;
    		}
    
		    default:
		    {
			    Log.w(ConfigListActivity.TAG, "Unknown config list mode " + this.owner.mode);
			    Toast.makeText(this.owner, "Unknown config list mode " + this.owner.mode, Toast.LENGTH_SHORT).show();
		    }
	    }
	}

	final ConfigListActivity owner;
}
