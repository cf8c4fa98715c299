/*
 * Shows one feed item on its own screen, rebuilt from the intent extras that
 * FeedItemActions.viewDetails writes. onCreate recreates a FeedItem with its categories, so the
 * FeedItemActions it builds applies the same link and access checks as the list does. Each field
 * is shown only when it has a value and hidden otherwise. The open button panel appears only when
 * the item has a link. The layout extra picks an RssFeedConfig, which supplies both the screen's
 * layout id and the date format.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.feed.FeedCategory;
import com.dalralia.android.common.feed.FeedItem;

import java.util.Date;

public class ViewRssFeedItemActivity extends AdlActivity
{
	FeedItem item;
	FeedItemActions actions;
	
	private AdlSection adl;
	private String rssType;
	private String layout;
	private RssFeedConfig layoutConfig;

	/**
	 * getLayoutId
	 */
	@Override public final int getLayoutId()
	{
        // Reads the layout extra and builds the config here, separately from onCreate, which sets
        // both fields again after super.onCreate.
        layout = getIntent().getStringExtra("layout");
        RssFeedConfigFactory factory = RssFeedConfigFactory.getInstance();
        layoutConfig = factory.createConfig(layout);
		return layoutConfig.getTitleLayoutId();
	}

	/**
	 * onCreate
	 */
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
		
		String adlScreen = intent.getStringExtra("adlScreen");
		// The section key comes from viewDetails, which sends an empty string when there was no
		// section.
		adl = AdlApp.getInstance().getAdlGroup().findSection(adlScreen);
        
		// Get the intent parameters
		item = new FeedItem();
		item.setId(intent.getStringExtra("id"));
		item.setName(intent.getStringExtra("title"));
		item.setPicture(intent.getStringExtra("thumbnailUrl"));
		item.setDescription(intent.getStringExtra("description"));
		item.setAuthor(intent.getStringExtra("author"));
		long pubDate = intent.getLongExtra("pubDate", 0);
		// A pubDate of 0, which viewDetails sends for an item with no date, becomes a null date
		// and so hides the date field.
		item.setDate(pubDate != 0 ? new Date(pubDate) : null);
		item.setLink(intent.getStringExtra("link"));
		String[] schemes = intent.getStringArrayExtra("categorySchemes");
		String[] terms = intent.getStringArrayExtra("categoryTerms");
		// The two arrays are parallel, so terms[i] belongs with schemes[i]; both extras must be
		// present, because the loop reads from both.
		for (int i = 0; i < schemes.length; i++)
		{
			FeedCategory category = new FeedCategory();
			category.setScheme(schemes[i]);
			category.setTerm(terms[i]);
			item.getCategories().add(category);
		}

        rssType = intent.getStringExtra("rssType");
        layout = intent.getStringExtra("layout");
        RssFeedConfigFactory factory = RssFeedConfigFactory.getInstance();
        layoutConfig = factory.createConfig(layout);
        
		// Initialise the 'actions' class
		actions = new FeedItemActions(this, adl, rssType, layout);

        // Load the image thumbnail
        ImageView image = (ImageView)findViewById(ViewIds.thumbnail); 
		// Null and empty values are treated alike: the view is hidden.
		if (item.getPicture() == null || item.getPicture().equals(""))
		{
			image.setVisibility(View.GONE);
		}
		else
		{
			image.setVisibility(View.VISIBLE);
			getImageLoader().loadImage(image, item.getPicture());
		}

        // Load the item title
        TextView title = (TextView)findViewById(ViewIds.title);
		if (item.getName() == null || item.getName().equals(""))
		{
			title.setVisibility(View.GONE);
		}
		else
		{
	        this.setTitle(item.getName());
			title.setText(item.getName());
			title.setVisibility(View.VISIBLE);
		}
        
        // Load the item summary
        WebView description = (WebView)findViewById(ViewIds.description);
		if (item.getDescription() == null || item.getDescription().equals(""))
		{
			description.setVisibility(View.GONE);
		}
		else
		{
			// The description is rendered as HTML in the WebView with no base URL.
			description.loadDataWithBaseURL(null, item.getDescription(), "text/html", "utf-8", null);
			description.setVisibility(View.VISIBLE);
		}

        // Load the item author
        TextView author = (TextView)findViewById(ViewIds.author);
		if (item.getAuthor() == null || item.getAuthor().equals(""))
		{
			author.setVisibility(View.GONE);
		}
		else
		{
			author.setText(item.getAuthor());
			author.setVisibility(View.VISIBLE);
		}
        
		// Set the date
        TextView date = (TextView)findViewById(ViewIds.date);
		if (item.getDate() == null)
		{
			date.setVisibility(View.GONE);
		}
		else
		{
			// The date is formatted with the layout config's date format, so different layouts can
			// show the same date differently.
			date.setText(layoutConfig.getDateFormat().format(item.getDate()));
			date.setVisibility(View.VISIBLE);
		}
		
		// Hide the button panel?
		View buttonPanel = findViewById(ViewIds.buttonPanel);
		// The panel is shown only when canOpen finds a non-empty link.
		buttonPanel.setVisibility(actions.canOpen(item) ? View.VISIBLE : View.GONE);
		
		Button button = (Button)findViewById(ViewIds.openButton);
	    button.setOnClickListener(new RssFeedItemClickListener(this));
	    
        // rssType is null-checked here, so a missing extra gives the "View" caption.
        if (rssType != null && (rssType.equals("videorss") || rssType.equals("audiorss")))
        	button.setText("Play");
		else
        	button.setText("View");
    }
}
