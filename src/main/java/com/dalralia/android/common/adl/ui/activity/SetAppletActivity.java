/*
 * Lists applets from the "applets" string extra through AppletListAdapter and filters that list by
 * search queries. handleIntent runs at creation and for each new intent. An ACTION_SEARCH intent
 * supplies the filter, any other intent passes null, and filterApplets updates the adapter and the
 * results bar. Typed keys start a local search because of the default key mode, and the refresh
 * button gets a listener holding this activity.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.MenuIds;

/**
 * Displays a searchable list of applets
 */
public class SetAppletActivity extends AdlListActivity {
	
	@Override
	public final int getLayoutId() { return LayoutIds.setAppletLayout; }
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extract screen parameters
    	Intent intent = getIntent();
    	String title = intent.getStringExtra("title");
    	String applets = intent.getStringExtra("applets");

        // Specify a subtitle
        if (title != null) {
          setTitle(title);
        }

        // The applets string is passed as it is, and the adapter interprets it.
        setListAdapter(new AppletListAdapter(this, this, applets));

        // Must follow setListAdapter, since filterApplets casts and uses the list adapter.
        handleIntent(intent);

        // DEFAULT_KEYS_SEARCH_LOCAL makes keys the activity does not handle open this app's search
        // with the typed text.
        setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);

        // Setup item click listeners
        getListView().setOnItemClickListener(new AppletItemClickListener(this));
        
        // Set refresh button click listener
        Button refreshButton = (Button) findViewById(ViewIds.refreshButton);
        refreshButton.setOnClickListener(new SetAppletClickListener2(this));
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
      // Keep the new intent so that getIntent returns it later.
      setIntent(newIntent);
      handleIntent(newIntent);
    }
	
    private void handleIntent(Intent intent) {
        String filterQuery = null;
      if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
        filterQuery = intent.getStringExtra(SearchManager.QUERY);
      }

      filterApplets(filterQuery);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.setAppletMenu, menu);
		return true;
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
	    if (item.getItemId() == ViewIds.searchMenuItem) {
          onSearchRequested();
          handled = true;
	    } else {
          handled = super.onOptionsItemSelected(item);
	    }

        return handled;
	}	
	
    final void filterApplets(String filterQuery) {
        AppletListAdapter listAdapter = (AppletListAdapter)getListAdapter();
        listAdapter.setFilter(filterQuery);

        View searchResultsBar = findViewById(ViewIds.searchResultsBar);
        TextView resultText = (TextView) findViewById(ViewIds.searchResultsText);
        if (filterQuery != null) {
          // The count is taken after setFilter; for example, 2 matching applets for "map" shows: 2
          // results for "map".
          resultText.setText(getListAdapter().getCount() + " results for \"" + filterQuery + "\"");
          searchResultsBar.setVisibility(View.VISIBLE);
        } else {
          searchResultsBar.setVisibility(View.GONE);
          resultText.setText("");
        }
    }
    
}
