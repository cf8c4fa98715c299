/*
 * Shows an RSS feed as a list with search, context-menu actions and an error panel. onCreate reads
 * its settings from the intent, or from the SearchManager.APP_DATA bundle when one is present. It
 * then builds the adapter and FeedItemActions, applies any search query and starts loading the
 * feed through RssFeedLoader. performSearch packs the same settings into APP_DATA so that onCreate
 * can restore them. Taps go to ItemClickListener, long presses go to the context menu, and each
 * menu choice is passed to FeedItemActions for the selected row.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.MenuIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.errors.ErrorMessages;
import com.dalralia.android.common.errors.FileCache;
import com.dalralia.android.common.errors.ResourceCache;
import com.dalralia.android.common.feed.FeedItem;

public class RssFeedListActivity extends AdlListActivity
{
	static final String TAG = RssFeedListActivity.class.getName();
	/**
	 * Package-visible so that ItemClickListener can read the adapter, the actions and viewOnly
	 * directly.
	 */
	RssFeedAdapter adapter;
	FeedItemActions actions;
	
	private AdlSection adl;
	private String feedUrl;
	private String rssType;
	private String layout;
	private RssFeedConfig layoutConfig;
	private String feedData;
	/**
	 * Row limit passed to the adapter; 0 when the extra is absent.
	 */
	private int maxRows;
	/**
	 * Time of the last view, handed to the adapter as lastReadTime.
	 */
	private long lastViewedTime;
	/**
	 * When true, tapping a feed row opens it at once instead of showing the context menu.
	 */
	boolean viewOnly;
	
	/**
	 * onCreate Method
	 */
    @Override public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        
        // Get the intent parameters
        String title = intent.getStringExtra("title");
		String adlScreen = intent.getStringExtra("adlScreen");
        feedUrl = intent.getStringExtra("feedUrl");
        rssType = intent.getStringExtra("rssType");
        layout = getIntent().getStringExtra("layout");
        feedData = intent.getStringExtra("feedData");
        maxRows = intent.getIntExtra("maxRows", 0);
        lastViewedTime = intent.getLongExtra("lastViewedTime", 0);
        viewOnly = intent.getBooleanExtra("viewOnly", false);
        
        // This bundle replaces many of the raw intent parameters that are passed to this activity
        Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
        // When the bundle is present, any string it lacks becomes null and maxRows falls back to
        // 0, while lastViewedTime and viewOnly keep the values already read from the intent.
        if (appData != null)
    	{
			title = appData.getString("title");
			adlScreen = appData.getString("adlScreen");
        	feedUrl = appData.getString("feedUrl");
        	rssType = appData.getString("rssType");
        	layout = appData.getString("layout");
        	feedData = appData.getString("feedData");
        	maxRows = appData.getInt("maxRows", 0);
        	lastViewedTime = appData.getLong("lastViewedTime", lastViewedTime);
        	viewOnly = appData.getBoolean("viewOnly", viewOnly);
    	}

        // Set the title
        if (title != null) setTitle(title);
		
		// Find the ADL section
		adl = AdlApp.getInstance().getAdlGroup().findSection(adlScreen);
		
		// Initialise the feed item actions
		actions = new FeedItemActions(this, adl, rssType, layout);
		
        // Set the list items
        RssFeedConfigFactory factory = RssFeedConfigFactory.getInstance();
        layoutConfig = factory.createConfig(layout);
        
        Bundle extras = intent.getExtras();
		adapter = new RssFeedAdapter(this, this, extras,
				layoutConfig, maxRows,
				"http://www.dalralia.com/category");
        // Read-marking is set up only when a layout was given; for any layout other than
        // notificationLayout, useLastRead is false.
        if (layout != null)
        {
        	// The notification layout marks the items newer than the last view
        	adapter.useLastRead = layout.equalsIgnoreCase("notificationLayout");
        	adapter.lastReadTime = lastViewedTime;
        }
        // The adapter must be set before handleIntent runs, because showSearchResults queries both
        // the adapter and the list view.
        setListAdapter(adapter);

		// Initialise the search panel
        handleIntent(intent);
        TextView emptyText = (TextView)findViewById(android.R.id.empty);
        emptyText.setText(layoutConfig.getPageSize());

		// Initialise the list
        ListView listView = getListView();
        // Registering the list lets long presses, and ItemClickListener's showContextMenuForChild,
        // reach onCreateContextMenu.
        registerForContextMenu(listView);
		listView.setOnItemClickListener(new ItemClickListener(this));
		
		// Initialise the 'clear search' button
        Button clearSearch = (Button)findViewById(ViewIds.clearSearchButton);
        clearSearch.setOnClickListener(new ClearSearchListener(this));
        
        // Register the 'RSS' file cache
        FileCache cache = FileCache.getInstance("rss");
        // A cache is registered only when none named rss exists yet, so reopening this screen does
        // not register a second one.
        if (cache == null)
        	FileCache.register(new ResourceCache("rss", getCacheDir(), -1, -1, this, -1));

		// Load the feed data
        dispatchAction(new RssFeedLoader(feedUrl, feedData), "Loading");
	}
    
	/**
	 * onSearchRequested Method
	 */
	@Override public boolean onSearchRequested()
	{
		// Opens the search box with no initial text.
		return performSearch((String)null);
	}
	
	/**
	 * performSearch Method
	 */
	private boolean performSearch(String value)
	{
		// These keys must match the APP_DATA reads in onCreate; a setting left out here would be
		// lost when a search relaunches the list.
		Bundle data = new Bundle();
		data.putString("title", getTitle().toString());
		data.putString("adlScreen", adl != null ? adl.getKey() : null);
		data.putString("feedUrl", feedUrl);
		data.putString("rssType", rssType);
		data.putString("layout", layout);
		data.putString("feedData", feedData);
		data.putInt("maxRows", maxRows);
		data.putLong("lastViewedTime", lastViewedTime);
		data.putBoolean("viewOnly", viewOnly);
		
		// With selectInitialQuery false the initial text is not selected, and with globalSearch
		// false the search stays within this app.
		startSearch(value, false, data, false);
		return true;
	}
	
	/**
	 * onKeyDown Method
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Any printable key starts a search seeded with that character, so typing "a" opens search
		// with "a"; other keys go to the default handling.
		return event.isPrintingKey()
			? performSearch("" + (char)event.getUnicodeChar())
			: super.onKeyDown(keyCode, event);
	}
	
	/**
	 * onCreateOptionsMenu Method
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.rssFeedListMenu, menu);
	    return true;
	}
	
	/**
	 * onOptionsItemSelected Method
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == ViewIds.menuSearch)
		{
			onSearchRequested();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * onCreateContextMenu
	 */
	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The menu is built only for type 1 rows, and info.id is used as the position for both
        // getItemViewType and getItem.
        if (adapter.getItemViewType((int)info.id) == 1)
        {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(MenuIds.rssFeedItemMenu, menu);
			
        	FeedItem item = ((RssFeedRow)adapter.getItem((int)info.id)).getFeed();
			if (item != null)
				menu.setHeaderTitle(item.getName());

			// Enable the 'open' option?
			MenuItem mi_open = menu.findItem(ViewIds.menuOpen);
			// canOpen is static and is called here through the instance.
			mi_open.setVisible(actions.canOpen(item));
			
	        // The open item reads "Play" for video and audio feeds and "View" otherwise.
	        if (rssType.equals("videorss") || rssType.equals("audiorss"))
	        {
	        	mi_open.setTitle("Play");
	        }
			else
			{
				mi_open.setTitle("View");
			}
			
			// Enable the 'view details' option?
			MenuItem mi_view = menu.findItem(ViewIds.menuViewDetails);
			mi_view.setVisible(item != null);
			
			// Enable the 'share via email' option?
			MenuItem mi_email = menu.findItem(ViewIds.menuShareViaEmail);
			mi_email.setVisible(actions.canShareViaEmail(item));
			
			// Enable the 'share via facebook' option?
			MenuItem mi_facebook = menu.findItem(ViewIds.menuShareViaFacebook);
			mi_facebook.setVisible(actions.canShareViaFacebook(item));
			
			// Enable the 'share via twitter' option?
			MenuItem mi_twitter = menu.findItem(ViewIds.menuShareViaTwitter);
			mi_twitter.setVisible(actions.canShareViaTwitter(item));
			
			// Enable the 'add to binder' option?
			MenuItem mi_binder = menu.findItem(ViewIds.menuAddToBinder);
			mi_binder.setVisible(actions.canAddToBinder(item));
			
			// Set the appropriate add-to-binder caption (if one was specified)
			String userValue = AdlApp.getInstance().getAdlDefinition().getSetting("my-binder-name");
			// A null or empty my-binder-name setting keeps the menu's default caption.
			if (userValue != null && !userValue.equals(""))
				mi_binder.setTitle("Add to " + userValue);
        }
	}
	
	/**
	 * onContextItemSelected Method
	 */
	@Override public boolean onContextItemSelected(MenuItem item)
	{
		// Any exception from an action, such as a JSONException from addToBinder, is logged and
		// shown as a toast, and the method then returns false.
		try
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	        // Only feed rows are handled here; other rows and unmatched menu ids fall through to
	        // the base class.
	        if (adapter.getItemViewType((int)info.id) == 1)
	        {
	        	FeedItem feed = ((RssFeedRow)adapter.getItem((int)info.id)).getFeed();
	
	        	// Handle the menu item
				if (item.getItemId() == ViewIds.menuOpen)
				{
					actions.open(feed);
					return true;
				}
				if (item.getItemId() == ViewIds.menuViewDetails)
				{
					actions.viewDetails(feed);
					return true;
				}
				if (item.getItemId() == ViewIds.menuShareViaEmail)
				{
					actions.shareViaEmail(feed);
					return true;
				}
				if (item.getItemId() == ViewIds.menuShareViaFacebook)
				{
					actions.shareViaFacebook(feed);
					return true;
				}
				if (item.getItemId() == ViewIds.menuShareViaTwitter)
				{
					actions.shareViaTwitter(feed);
					return true;
				}
				if (item.getItemId() == ViewIds.menuAddToBinder)
				{
					actions.addToBinder(feed);
					return true;
				}
	        }
	        
			return super.onContextItemSelected(item);
		}
		catch (Exception error)
		{
			Log.e(TAG, "Error occurred while invoking menu command", error);
			Toast.makeText(this,
				ErrorMessages.getUserMessage(error),
				Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * onNewIntent Method
	 */
    @Override protected void onNewIntent(Intent intent)
    {
    	// setIntent makes later getIntent calls return this intent rather than the one the
    	// activity started with.
    	setIntent(intent);
    	handleIntent(intent);
    }

	/**
	 * handleIntent Method
	 */
    private void handleIntent(Intent intent)
    {
    	String action = intent.getAction();
        // Only ACTION_SEARCH intents carry a query; any other intent clears the search.
        String query = Intent.ACTION_SEARCH.equals(action) ? intent.getStringExtra(SearchManager.QUERY) : null;
        showSearchResults(query);
    }
    
	/**
	 * showSearchResults Method
	 */
    final void showSearchResults(String query)
    {
    	adapter.setQuery(query);
        // The list jumps to the first row only when there is something to show.
        if (adapter.getCount() > 0)
        {
        	getListView().setSelection(0);
        	getListView().requestFocus();
        }
        
    	View clearSearchLayout = findViewById(ViewIds.clearSearchLayout);
    	TextView searchCountText = (TextView)findViewById(ViewIds.searchCountText);
        // For example, a query of "tax" with three matching feed items shows: 3 results for "tax".
        // The count comes from countFeedItems rather than getCount.
        if (query != null)
        {
	    	searchCountText.setText(adapter.countFeedItems() + " results for \"" + query + "\"");
	    	clearSearchLayout.setVisibility(View.VISIBLE);
        }
        else
        {
        	clearSearchLayout.setVisibility(View.GONE);
        	searchCountText.setText("");
        }
    }

	/**
	 * showError Method
	 */
    final void showError(String message)
    {
    	// The error panel replaces the content panel; hideError does the reverse.
    	findViewById(ViewIds.contentPanel).setVisibility(View.GONE);
    	View errorPanel = findViewById(ViewIds.errorPanel);
    	TextView errorText = (TextView)findViewById(ViewIds.errorText);
    	errorPanel.setVisibility(View.VISIBLE);
    	errorText.setText(message);
    }

	/**
	 * hideError Method
	 */
    final void hideError()
    {
    	findViewById(ViewIds.contentPanel).setVisibility(View.VISIBLE);
    	findViewById(ViewIds.errorPanel).setVisibility(View.GONE);
    }
    
	/**
	 * getLayoutId
	 */
	@Override public final int getLayoutId() { return LayoutIds.rssFeedList; }
}
