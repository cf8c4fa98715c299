/*
 * Shows the messages of a MessagePlugin named by the "url" extra in a searchable list. The
 * messages are loaded in the background, and a typed query filters them through the adapter.
 * Search goes through the platform search dialog. The plugin name, title and screen are packed
 * into APP_DATA so the search-result intent can rebuild the same setup. Tapping a row opens
 * ViewMessageActivity, and the context menu offers open, call and email.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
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

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.MenuIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.Named;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;

public class MessagePluginActivity extends AdlListActivity
{
	private static final String TAG = MessagePluginActivity.class.getName();
	
	@Override
	public final int getLayoutId()
	{
		return LayoutIds.messagePlugin;
	}

	MessageAdapter adapter;
	
	private MessagePlugin plugin;
	
	private String adlScreen;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Initialize controls.
		this.showList();
		// Starts with the list visible and the results header hidden, before any plugin lookup can
		// fail.
		this.updateResultsHeader((String)null, 0);
		
		// Get configuration from extras.
		Intent intent = this.getIntent();
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		this.adlScreen = intent.getStringExtra("adlScreen");
		
		// If this activity has been triggered by search manager, get the extras from the bundle.
		Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
		// Values from APP_DATA replace the plain extras, so a search-launched instance uses the
		// settings packed by launchSearch.
		if (appData != null)
		{
			title = appData.getString("title");
			url = appData.getString("url");
			this.adlScreen = appData.getString("adlScreen");
		}
		if (title != null)
		{
			this.setTitle(title);
		}
		
		// Check if the plugin is available.
		Named n = AdlApp.getInstance().getPlugin(url);
		if (n == null)
		{
			Log.w(TAG, "Plugin named '" + url + "' not found.");
			this.showError("Plugin named '" + url + "' not found.");
			// Returning here leaves plugin and adapter null. launchSearch checks the plugin for
			// this case.
			return;
		}
		if ((n instanceof MessagePlugin) == false)
		{
			Log.w(TAG, "Plugin named '" + url + "' is not a message plugin.");
			this.showError("Plugin named '" + url + "' is not a message plugin.");
			return;
		}
		this.plugin = (MessagePlugin)n;
		
		// Set list adapter.
		this.adapter = new MessageAdapter(this, this);
		this.setListAdapter(this.adapter);
		// Applies any search query from the launching intent before loading starts. The stored
		// query then filters the loaded messages when they arrive.
		this.handleIntent(intent);
		
		// Register list events.
		ListView lv = this.getListView();
		this.registerForContextMenu(this.getListView());
		lv.setOnItemClickListener(new ItemClickListener(this));
		
		// Set control events.
		Button clearSearchBtn = (Button)this.findViewById(ViewIds.clearSearchButton);
		clearSearchBtn.setOnClickListener(new ClearSearchClickListener(this));
		
		// Load the list.
		this.dispatchAction(new LoadMessagesTask(this.plugin, this.getTitle().toString(), this.adlScreen), "Loading");
	}

	@Override
	public boolean onSearchRequested()
	{
		return this.launchSearch((String)null);
	}
	
	/**
	 * Returns false when no plugin resolved, so the search request is refused. The appData keys
	 * match the ones read back in onCreate.
	 */
	private boolean launchSearch(String initialQuery)
	{
		if (this.plugin == null)
		{
			return false;
		}
		Bundle appData = new Bundle();
		appData.putString("url", this.plugin.getName());
		appData.putString("title", this.getTitle().toString());
		appData.putString("adlScreen", this.adlScreen);
		this.startSearch(initialQuery, false, appData, false);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Search the moment any numbers / letters are typed in.
		if (event.isPrintingKey())
		{
			char c = (char)event.getUnicodeChar();
			return this.launchSearch("" + c);
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(MenuIds.messageOptions, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
		if (item.getItemId() == ViewIds.searchMenuItem)
		{
			this.onSearchRequested();
			result = true;
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(MenuIds.messageContext, menu);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// info.id is used as a position, which works because MessageAdapter.getItemId returns the
		// position.
		MessageItem item = (MessageItem)this.adapter.getItem((int)info.id);
		menu.setHeaderTitle(item.getSender());
		
		MenuItem callItem = menu.findItem(ViewIds.callMenuItem);
		// Call is offered only for messages not sent by the user that have a non-empty mobile
		// number. Email below follows the same rule with the email address.
		callItem.setVisible(!item.isFromMe() && (item.getSenderMobile() != null) && (!item.getSenderMobile().equals("")));
		
		MenuItem emailItem = menu.findItem(ViewIds.emailMenuItem);
		emailItem.setVisible(!item.isFromMe() && (item.getSenderEmail() != null) && (!item.getSenderEmail().equals("")));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean result;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		if (item.getItemId() == ViewIds.openMenuItem)
		{
			MessageItem mi = (MessageItem)this.adapter.getItem((int)info.id);
			this.openMessage(mi);
			result = true;
		}
		else if (item.getItemId() == ViewIds.callMenuItem)
		{
			MessageItem mi = (MessageItem)this.adapter.getItem((int)info.id);
			// ACTION_CALL with a tel: URI built from the sender's mobile number, wrapped in a
			// chooser titled "Call...".
			Intent i = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", mi.getSenderMobile(), null));
			i = Intent.createChooser(i, "Call...");
			this.startActivity(i);
			result = true;
		}
		else if (item.getItemId() == ViewIds.emailMenuItem)
		{
			MessageItem mi = (MessageItem)this.adapter.getItem((int)info.id);
			AdlApp.sendEmailTo(this, mi.getSenderEmail(), "Hello", "");
			result = true;
		}
		else
		{
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	@Override  
	protected void onNewIntent(Intent newIntent)
	{
	    // Replacing the stored intent makes later getIntent calls see the new search.
	    this.setIntent(newIntent);
	    this.handleIntent(newIntent);
	}
	
	/**
	 * The extra keys must match the ones ViewMessageActivity reads.
	 */
	protected final void openMessage(MessageItem item)
	{
		Intent i = new Intent(this, AdlApp.getInstance().getActivityClass(ViewMessageActivity.class));
		i.putExtra("senderIconResourceId", item.getIconResource());
		i.putExtra("senderIconUrl", item.getIconUrl());
		i.putExtra("sender", item.getSender());
		i.putExtra("senderName", item.getSenderName());
		i.putExtra("senderEmailAddress", item.getSenderEmail());
		i.putExtra("senderMobileNumber", item.getSenderMobile());
		i.putExtra("message", item.getMessage());
		i.putExtra("messageDateString", item.getMessageDate());
		i.putExtra("fromMe", item.isFromMe());
		this.startActivity(i);
	}
	
	private void handleIntent(Intent intent)
	{
		// Any intent that is not a search runs with a null query, which clears the filter.
		String query = null;
		if (Intent.ACTION_SEARCH.equals(intent.getAction()))
		{
			// A search request carries the query.
			query = intent.getStringExtra(SearchManager.QUERY);
		}
		
		this.search(query);
	}
	
	final void search(String query)
	{
		// Sets the list adapter's filter term to query.
		this.adapter.setQuery(query);
		this.updateResultsHeader(query, this.adapter.getCount());
	}
	
	/**
	 * For example, query "bob" with count 3 shows "3 results for "bob"". A null or blank query
	 * hides the header and clears its text.
	 */
	void updateResultsHeader(String query, int count)
	{
		View header = this.findViewById(ViewIds.resultsHeader);
		TextView text = (TextView)this.findViewById(ViewIds.resultsText);
		if ((query != null) && (query.trim().length() > 0))
		{
			text.setText(count + " results for \"" + query + "\"");
			header.setVisibility(View.VISIBLE);
		}
		else
		{
			header.setVisibility(View.GONE);
			text.setText("");
		}
	}

	/**
	 * Hides the list layout and shows the error layout with the message. showList reverses this.
	 */
	final void showError(String message)
	{
		this.findViewById(ViewIds.listLayout).setVisibility(View.GONE);
		View errorLayout = this.findViewById(ViewIds.error);
		TextView errorText = (TextView)this.findViewById(ViewIds.errorText);
		errorLayout.setVisibility(View.VISIBLE);
		errorText.setText(message);
	}
	
	final void showList()
	{
		this.findViewById(ViewIds.listLayout).setVisibility(View.VISIBLE);
		this.findViewById(ViewIds.error).setVisibility(View.GONE);
	}
	
}
