package com.dalralia.android.common.adl.ui.plugin.tree;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.MenuIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.Named;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;

/**
 * Tree plugin activity. The items are loaded once, and only "filtered" using
 * a search string.
 * 
 */
public class TreePluginActivity extends AdlListActivity {
	private static final String TAG = TreePluginActivity.class.getName();
	TreeResultAdapter adapter;

	private String adlScreen = null;
	private TreePlugin plugin = null;
	private String input = null;

	@Override
	public final int getLayoutId() {
		return LayoutIds.treePluginActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showList();
		showResultCount(null, 0);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String name = intent.getStringExtra("url");
		// "input" is the loader's query, and launchSearch carries it through the search round
		// trip.
		input = intent.getStringExtra("input");
		adlScreen = intent.getStringExtra("adlScreen");
		Bundle appData = intent.getBundleExtra("app_data");
		// Values from a search's app data replace the plain extras, even with null where a key is
		// absent.
		if (appData != null) {
			title = appData.getString("title");
			name = appData.getString("url");
			input = appData.getString("input");
			adlScreen = appData.getString("adlScreen");
		}

		if (title != null) {
			setTitle(title);
		}

		Named plugin = AdlApp.getInstance().getPlugin(name);
		if (plugin == null) {
			String msg = "Plugin named '" + name + "' not found.";
			Log.w(TAG, msg);
			showError(msg);
		} else if (!(plugin instanceof TreePlugin)) {
			String msg = "Plugin named '" + name + "' is not a tree plugin.";
			Log.w(TAG, msg);
			showError(msg);
		} else {
			this.plugin = (TreePlugin) plugin;

			// set up the header
			TextView header = (TextView) findViewById(ViewIds.headerText);
			AdlSection section = AdlApp.getInstance().getAdlGroup().getSection(adlScreen);
			String headerText = this.plugin.getHeader(section);
			// A null or empty header hides the header view.
			if (headerText == null || headerText.equals("")) {
				header.setVisibility(View.GONE);
			} else {
				header.setText(headerText);
			}

			// set up the adapter
			adapter = new TreeResultAdapter(this, this);
			setListAdapter(adapter);

			// Runs before items load. The filter is stored in the adapter and applied again when
			// TreeLoader delivers.
			handleIntent(intent);

			ListView listView = getListView();
			registerForContextMenu(getListView());

			listView.setOnItemClickListener(new TreeItemClickListener(this));
			((Button) findViewById(ViewIds.clearSearchButton)).setOnClickListener(new TreeButtonListener(this));

			// Items load once per creation. Later searches only refilter them in memory.
			TreeLoader task = new TreeLoader(this.plugin, input, adlScreen);
			dispatchAction(task, "Loading");
		}

	}

	@Override
	public boolean onSearchRequested() {
		return launchSearch(null);
	}

	// add the search menu option
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.treePluginMenu, menu);
		return true;
	}

	// handle clicks on the search menu option
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ViewIds.searchMenuItem) {
			onSearchRequested();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// handle search requests
	private boolean launchSearch(String initialQuery) {
		if (plugin == null) {
			return false;
		}
		Bundle appData = new Bundle();
		appData.putString("url", plugin.getName());
		appData.putString("title", getTitle().toString());
		appData.putString("input", input);
		appData.putString("adlScreen", adlScreen);
		// These keys must match those read in onCreate.
		startSearch(initialQuery, false, appData, false);
		return true;
	}

	// key entry goes to the search handler
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.isPrintingKey()) {
			// A printable key opens the search UI with that character as its initial query.
			return launchSearch("" + (char) event.getUnicodeChar());
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// receive search intents sent to this activity
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleIntent(intent);
	}

	// helper function to deal with intent of either type
	private void handleIntent(Intent intent) {
		// Without ACTION_SEARCH the filter is null, so every item shows. A non-search intent in
		// onNewIntent clears the filter.
		String filter = null;

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			filter = intent.getStringExtra(SearchManager.QUERY);
		}

		search(filter);
	}

	// filter the loaded items with the query
	final void search(String query) {
		adapter.setFilter(query);
		// Read after setFilter so the count matches the filtered list. Before loading finishes it
		// is 0.
		showResultCount(query, adapter.getCount());
	}

	// show a count of the number of results
	void showResultCount(String query, int count) {
		View container = findViewById(ViewIds.resultCountContainer);
		TextView text = (TextView) findViewById(ViewIds.resultCountText);

		// A query of only spaces counts as none and hides the count.
		if (query != null && query.trim().length() > 0) {
			// if the query is meaningful, show the count and enable the summary
			// view
			text.setText(count + " results for \"" + query + "\"");
			container.setVisibility(View.VISIBLE);
		} else {
			// if the query is not meaningful, hide the summary and clear the
			// text
			container.setVisibility(View.GONE);
			text.setText("");
		}
	}

	// show error messages as text instead of list items
	final void showError(String message) {
		findViewById(ViewIds.listContainer).setVisibility(View.GONE);
		View errorContainer = findViewById(ViewIds.errorContainer);
		TextView errorMsg = (TextView) findViewById(ViewIds.errorText);
		errorContainer.setVisibility(View.VISIBLE);
		errorMsg.setText(message);
	}

	// show list instead of error message
	final void showList() {
		findViewById(ViewIds.listContainer).setVisibility(View.VISIBLE);
		findViewById(ViewIds.errorContainer).setVisibility(View.GONE);
	}

}
