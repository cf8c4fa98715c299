package com.dalralia.android.common.adl.ui.activity;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.AdlLink;

/**
 * Keeps the title text and the page indicator in step with the selected slide. The adapter
 * position is used directly as the page number.
 */
final class SlideSelectionListener implements AdapterView.OnItemSelectedListener
{
    final SlidesActivity activity;
	
	SlideSelectionListener(SlidesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        Adapter slideAdapter;
        AdlLink slide;
        
        // Get the associated data for the specified item
        slideAdapter = parent.getAdapter();
        slide = (AdlLink)slideAdapter.getItem(position);

        // Display the description for this screen item
        activity.titleView.setText(slide.getTitle());

        // Set the page indicator to that of the specified screen item
        activity.pageControl.setSelectedIndex(position);
    }

    @Override
    public final void onNothingSelected(AdapterView parent)
    {
        // Display an empty description
    	activity.titleView.setText("");
    	
        // Set the page indicator to none
    	activity.pageControl.setSelectedIndex(-1);
    }
}
