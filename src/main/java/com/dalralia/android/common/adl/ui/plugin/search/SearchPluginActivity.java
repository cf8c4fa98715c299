/*
 * Shows a search plugin's results in a list. onCreate reads the title, plugin name and screen id
 * from the intent, or from the app_data bundle that a search returns. It resolves the plugin
 * through AdlApp and, on success, wires the adapter and listeners before handling the intent.
 * Typed keys and the menu open the system search UI via launchSearch, which packs those same
 * values into app_data so the returned search intent can rebuild this state. Each search intent
 * ends in search(), which starts a SearchLoader only when the query differs from the adapter's.
 */
package com.dalralia.android.common.adl.ui.plugin.search;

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
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.Named;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;

public class SearchPluginActivity extends AdlListActivity {
    private static final String TAG = SearchPluginActivity.class.getName();
    /**
     * Created only when a search plugin resolves; it stays null otherwise, and search() requires
     * it.
     */
    SearchResultAdapter adapter;

    String adlScreen = null;
    SearchPlugin plugin = null;

    @Override
    public final int getLayoutId() {
        return LayoutIds.searchPluginActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start with the list shown and the count line hidden, before a failed plugin lookup can
        // replace the list with an error.
        showList();
        showResultCount(null, 0);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String name = intent.getStringExtra("url");
        adlScreen = intent.getStringExtra("adlScreen");
        // When relaunched by a search, the values come back in the bundle filled by launchSearch;
        // they replace the plain extras, with null for any key the bundle lacks.
        Bundle appData = intent.getBundleExtra("app_data");
        if (appData != null) {
            title = appData.getString("title");
            name = appData.getString("url");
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
        } else if (!(plugin instanceof SearchPlugin)) {
            String msg = "Plugin named '" + name + "' is not a search plugin.";
            Log.w(TAG, msg);
            showError(msg);
        } else {
            this.plugin = (SearchPlugin) plugin;

            // set up the adapter
            adapter = new SearchResultAdapter(this, this);
            setListAdapter(adapter);

            ListView listView = getListView();
            registerForContextMenu(getListView());

            listView.setOnItemClickListener(new SearchItemClickListener(this));
            ((Button) findViewById(ViewIds.clearSearchButton)).setOnClickListener(new SearchButtonListener(this));

            // This runs last because search() reads the adapter's query; on this first call that
            // query is null, so a null default query loads nothing.
            handleIntent(intent);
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
        inflater.inflate(MenuIds.searchPluginMenu, menu);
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
        // Without a resolved plugin there is nothing to search, so the request is reported as
        // unhandled.
        if (plugin == null) {
            return false;
        }
        Bundle appData = new Bundle();
        appData.putString("url", plugin.getName());
        appData.putString("title", getTitle().toString());
        appData.putString("adlScreen", adlScreen);
        startSearch(initialQuery, false, appData, false);
        return true;
    }

    // key entry goes to the search handler
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.isPrintingKey()) {
            // The typed character becomes the initial query of the search UI; for example,
            // pressing 'a' opens it with "a" already entered.
            return launchSearch("" + (char) event.getUnicodeChar());
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // receive search intents sent to this activity
    @Override
    protected void onNewIntent(Intent intent) {
        // Replace the stored intent so later getIntent() calls see this search rather than the
        // launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    // helper function to deal with intent of either type
    private void handleIntent(Intent intent) {
        AdlApp.getInstance().getAdlGroup().getSection(adlScreen);
        // Unless the intent is ACTION_SEARCH, the plugin's own default query is used.
        String filter = plugin.getQuery();

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            filter = intent.getStringExtra(SearchManager.QUERY);
        }

        search(filter);
    }

    // execute a search in the search task, only when the query differs from the current one
    final void search(String query) {
        // Two nulls count as equal: null against "x", or "x" against "y", starts a load, while "x"
        // against "x", or null against null, does not.
        if (query == null && adapter.getQuery() != null
                || query != null && adapter.getQuery() == null || query != null && adapter.getQuery() != null
                && !query.equals(adapter.getQuery())) {

            SearchLoader task = new SearchLoader(plugin, query, adlScreen);
            dispatchAction(task, "Searching");
        }
    }

    // show a count of the number of results
    void showResultCount(String query, int count) {
        View container = findViewById(ViewIds.resultCountContainer);
        TextView text = (TextView) findViewById(ViewIds.resultCountText);

        // A blank query such as "  " hides the line; otherwise, for example, count 3 with "foo"
        // shows 3 results for "foo".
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
        // The list and error views are swapped, so only one is visible; showList reverses this.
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
