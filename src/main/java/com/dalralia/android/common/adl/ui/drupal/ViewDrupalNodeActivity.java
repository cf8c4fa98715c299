/*
 * Shows one node's details, rebuilt from the XML that the list screen puts in the drupalNode
 * extra. onCreate parses the node once and fills the title, icon image, summary, creation date,
 * rating and counts from it.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.xmlrpc.XmlRpcValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Views the details of a node.
 */
public class ViewDrupalNodeActivity extends AdlActivity {
    private DrupalNode node;

    @Override
    public final int getLayoutId() {
        return LayoutIds.view_drupal_node;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The extra must hold the toValue().toXml() form; it is parsed before any view is filled.
        String drupalNodeStr = getIntent().getStringExtra("drupalNode");
        XmlRpcValue value = XmlRpcValue.parse(drupalNodeStr);
        this.node = new DrupalNode(value);

        setTitle(node.getTitle());

        ImageView nodeImage = (ImageView) findViewById(ViewIds.node_image);
        getImageLoader().loadImage(nodeImage, node.getIconUrl());

        TextView name = (TextView) findViewById(ViewIds.node_title);
        name.setText(node.getTitle());

        TextView description = (TextView) findViewById(ViewIds.node_summary);
        description.setText(node.getSummary());

        TextView published = (TextView) findViewById(ViewIds.node_published);
        // The Published line is filled from getCreated and hidden when that returns null.
        if (node.getCreated() != null) {
            published.setVisibility(View.VISIBLE);
            
            // Formatted in UTC, so in an English locale a created value of 86400 seconds shows as
            // Jan 2, 1970, 12:00 AM.
            TimeZone utcTz = TimeZone.getTimeZone("UTC");
            DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy, h:mm aa");
            dateFormat.setTimeZone(utcTz);

            published.setText("Published: " + dateFormat.format(node.getCreated()));
        } else {
            published.setVisibility(View.GONE);
        }

        // Set the rating
        RatingBar ratingBar = (RatingBar) findViewById(ViewIds.node_rating);
        // The stored rating is divided by 20 for the bar, so 80 shows as 4 stars.
        ratingBar.setRating((float) (node.getRating() / 20.0));

        TextView ratingViews = (TextView) findViewById(ViewIds.node_stats);
        // The singular words are used only for a count of exactly 1, e.g. "(1 rating) 0 views".
        ratingViews.setText("(" + node.getRatingCount()
                + " " + (node.getRatingCount() == 1 ? "rating" : "ratings") + ") "
                + node.getPageViews()
                + " " + (node.getPageViews() == 1 ? "view" : "views"));
    }
}
