/*
 * Array adapter that shows each AdlLink slide as an image row. It loads the link's URL into the
 * row's icon view through the owning activity's image loader.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlLink;

import java.util.List;

final class SlideAdapter extends ArrayAdapter
{
	final SlidesActivity activity;

    SlideAdapter(SlidesActivity activity, Context context, int resource, List objects)
    {
        super(context, resource, objects);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        AdlLink item;
        ImageView image;

        // Inflate the view for this item
        view = convertView;
        // A row passed back by the adapter view is reused. A new row is inflated with the parent
        // for layout parameters but not attached, leaving that to the adapter view.
        if (view == null)
        	view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.slideItem, parent, false);

        // Get the associated data for the specified item
        item = (AdlLink)getItem(position);

        // Set the URL for the image
        image = (ImageView)view.findViewById(ViewIds.icon);
        // loadImage runs on every bind, including reused rows, so a recycled view is given the URL
        // of its new position.
        activity.getImageLoader().loadImage(image, item.getUrl());
        
        return view;
    }
}
