/*
 * Click listener for slides. It takes the AdlLink from whatever adapter the clicked view is bound
 * to, not from a field, and hands it with the activity to the static SlidesActivity.openLink.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.AdlLink;

final class SlideItemClickListener implements AdapterView.OnItemClickListener
{
    final SlidesActivity activity;
    
    SlideItemClickListener(SlidesActivity activity)
    {
    	this.activity = activity;
    }
    
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
        Adapter adapter;
	    AdlLink item;
	    
	    // Get the item associated with the selected list item
        adapter = parent.getAdapter();
        item = (AdlLink)adapter.getItem(position);
        
        // Open the selected item
        SlidesActivity.openLink(activity, item);
	}
}
