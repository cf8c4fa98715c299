/*
 * Shows the nodes of one term id of a screen as a sortable, searchable list and routes per-node
 * menu commands to NodeActions. onCreate takes the screen key, title, term id and icon URL from
 * the intent extras, or from the search app-data bundle when one is present, so a search shows the
 * same list. Cached nodes from DrupalNodeService are shown when available; otherwise a
 * NodeLoadTask is dispatched, and refresh dispatches one with its last flag true. Edits returned
 * from the detail screen replace the node in the adapter and are written back to the cache.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.MenuIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.errors.ErrorMessages;
import com.dalralia.android.common.xmlrpc.XmlRpcValue;

import java.util.List;

/**
 * Displays the list of nodes.
 */
public class DrupalNodeListActivity extends AdlListActivity {

    private static final String TAG = DrupalNodeListActivity.class.getName();

    /**
     * The spinner shows these at the position equal to the adapter's sort code, so code 3, the
     * default set in onCreate, selects By Date.
     */
    private static final String[] sortOptions = { "By Name", "Most Viewed", "Top Rated", "By Date" };

    /**
     * Created in onCreate; dialogs, context commands and saved state all go through it.
     */
    private NodeActions actions;

    /**
     * Holds the displayed nodes with their filter and sort; the static helpers below reach it
     * through the activity passed in.
     */
    DrupalNodeAdapter adapter;

    /**
     * These three values identify which list is shown; startSearchWith puts them into the search
     * app data so the search result instance rebuilds the same list.
     */
    AdlSection screen;

    String contentTid;

    String contentIconUrl;

    @Override
    public final int getLayoutId() {
        return com.dalralia.android.common.LayoutIds.drupal_node_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new DrupalNodeAdapter(this, this);
        setListAdapter(adapter);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String screenId = intent.getStringExtra("adlScreen");

        this.screen = AdlApp.getInstance().getAdlGroup().getScreenById(screenId);
        this.contentTid = intent.getStringExtra("contentTid");
        this.contentIconUrl = intent.getStringExtra("contentIconUrl");

        // Start from sort code 3; saved state and then a search intent below may each override it.
        adapter.setSortBy(3);

        actions = new NodeActions(this, screen);
        actions.setListener(new NodeTaskCallback(this));

        // After recreation the saved sort code replaces the default, falling back to the current
        // code if the key is absent.
        if (savedInstanceState != null) {
            adapter.setSortBy(savedInstanceState.getInt("sortBy", adapter.getSortBy()));
            actions.restoreState(savedInstanceState);
        }

        // A search started by startSearchWith carries the list identity in APP_DATA, and these
        // values replace the plain extras; the sort code is read from the intent's own sortBy
        // extra, not from the bundle.
        Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
        if (appData != null) {
            title = appData.getString("title");

            screenId = appData.getString("adlScreen");
            this.screen = AdlApp.getInstance().getAdlGroup().getScreenById(screenId);
            contentTid = appData.getString("contentTid");
            contentIconUrl = appData.getString("contentIconUrl");
            adapter.setSortBy(intent.getIntExtra("sortBy", adapter.getSortBy()));
        }

        if (title != null) {
            setTitle(title);
        }

        // Apply any search query from the intent
        handleIntent(intent);

        TextView emptyView = (TextView) findViewById(android.R.id.empty);

        // The empty-list text comes from cms.label.no_items in the definition, falling back to "No
        // items".
        String noItemLabel = AdlApp.getInstance().getAdlDefinition().get("cms.label.no_items");
        emptyView.setText(noItemLabel == null ? "No items" : noItemLabel);

        ListView lv = getListView();
        // Long-pressing a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(getListView());

        lv.setOnItemClickListener(new NodeItemClickListener(this));

        Button refreshBtn = (Button) findViewById(ViewIds.refresh_button);
        refreshBtn.setOnClickListener(new NodeRefreshListener(this));

        // Setup sort spinner
        Spinner sortSpinner = (Spinner) findViewById(ViewIds.sort_spinner);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, sortOptions);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(spinnerAdapter);
        sortSpinner.setSelection(adapter.getSortBy());
        sortSpinner.setOnItemSelectedListener(new SortSelectionListener(this));

        // Attempt to load the nodes from cache first
        showLoading();

        DrupalNodeService nodeService = new DrupalNodeService(screen);
        // Only null means nothing is cached; a cached empty list is shown without starting a load.
        List<DrupalNode> nodes = nodeService.loadNodes(contentTid);

        if (nodes != null) {
            adapter.setNodes(nodes);
            // With cached nodes, a list of exactly one node can open it straight away.
            autoSelectSingle();
        } else {
            // Not cached.
            final NodeLoadTask loadTask = new NodeLoadTask(screen, contentTid, contentIconUrl,
                    false);
            dispatchAction(loadTask, "Loading");
        }

        // This pairs with NodeActions.onStop() in onDestroy.
        NodeActions.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the key onCreate reads back after recreation.
        outState.putInt("sortBy", adapter.getSortBy());
        actions.saveState(outState);
    }

    @Override
    public boolean onSearchRequested() {
        // A null initial query opens search with an empty text box.
        return startSearchWith((String) null);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = actions.createDialog(id);
        // Ids that NodeActions does not build a dialog for fall back to the default handling.
        if (dialog == null) {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Runs each time a dialog is about to be shown, passing its id to NodeActions.resetRating.
        NodeActions.resetRating(id, dialog);
    }

    /**
     * Starts the search with the given search text.
     * 
     * @param searchStr
     *            the search string (null for default)
     */
    private boolean startSearchWith(String searchStr) {
        Bundle appData = new Bundle();
        // The keys here are the ones onCreate reads from APP_DATA; startSearch gets false for both
        // selectInitialQuery and globalSearch, so it stays a local search without the text
        // preselected.
        appData.putString("title", getTitle().toString());
        appData.putString("adlScreen", screen.getKey());
        appData.putString("contentTid", contentTid);
        appData.putString("contentIconUrl", contentIconUrl);
        startSearch(searchStr, false, appData, false);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Typing a printable key starts a search seeded with that character, e.g. pressing 'a'
        // opens search with "a"; other keys keep normal handling.
        if (event.isPrintingKey()) {
            int chr = event.getUnicodeChar();
            return startSearchWith("" + (char) chr);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.drupal_node_list, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (item.getItemId() == ViewIds.menu_search) {
            onSearchRequested();
        } else if (item.getItemId() == ViewIds.menu_refresh) {
            reloadNodes(this);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.drupal_node_context, menu);

        // The row id is cast to int and used as the adapter index, so ids and positions must
        // coincide for the right node to be chosen.
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;

        DrupalNode node = (DrupalNode) adapter.getItem((int) info.id);
        menu.setHeaderTitle(node.getTitle());

        MenuItem viewMenuItem = menu.findItem(ViewIds.menu_show_info);
        // Show info is hidden only when hide-show-info is exactly "1".
        String disableViewStr = this.screen.get("hide-show-info");
        viewMenuItem.setVisible(disableViewStr == null || !disableViewStr.equals("1"));

        MenuItem openMenuItem = menu.findItem(ViewIds.menu_open);
        openMenuItem.setVisible(NodeActions.isSupported());

        MenuItem sendFeedbackMenuItem = menu.findItem(ViewIds.menu_feedback);
        // Feedback appears only when NodeActions has a feedback URL, and a non-empty
        // feedback-button-label renames it.
        sendFeedbackMenuItem.setVisible(this.actions.hasFeedbackUrl());
        String feedbackLabel = this.screen.get("feedback-button-label");
        if (feedbackLabel != null && !feedbackLabel.equals("")) {
            sendFeedbackMenuItem.setTitle(feedbackLabel);
        }

        MenuItem rateMenuItem = menu.findItem(ViewIds.menu_rate);
        // Rate, media and binder visibility are all decided by NodeActions, the last two per node.
        rateMenuItem.setVisible(NodeActions.canRate());

        MenuItem mediaMenuItem = menu.findItem(ViewIds.menu_media);
        mediaMenuItem.setVisible(NodeActions.isUnlocked(node));
        
        // Check for my binder options
        MenuItem addToBinderMenuItem = menu.findItem(ViewIds.menu_add_to_binder);
        addToBinderMenuItem.setVisible(NodeActions.isBinderAllowed(node));
        String myBinderLabel = AdlApp.getInstance().getAdlDefinition().get("my-binder-name");
        if (myBinderLabel != null && !myBinderLabel.equals("")) {
            // For example, my-binder-name "Binder" gives the title "Add to Binder".
            addToBinderMenuItem.setTitle("Add to " + myBinderLabel);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        // Any exception from a command is logged, shown as a long toast, and the item is reported
        // as not handled.
        try {
            AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
            DrupalNode node = (DrupalNode) adapter.getItem((int) info.id);

            if (item.getItemId() == ViewIds.menu_open) {
                actions.loadNode(node, false);
            } else if (item.getItemId() == ViewIds.menu_rate) {
                actions.showRatingDialog(node);
            } else if (item.getItemId() == ViewIds.menu_show_info) {
                Intent viewIntent = new Intent(this, AdlApp.getInstance().getActivityClass(
                        ViewDrupalNodeActivity.class));
                // The node travels as the XML of toValue(), and request code 1 is the one
                // onActivityResult handles.
                viewIntent.putExtra("drupalNode", node.toValue().toXml());
                startActivityForResult(viewIntent, 1);
            } else if (item.getItemId() == ViewIds.menu_media) {
                actions.openMedia(node);
            } else if (item.getItemId() == ViewIds.menu_feedback) {
                actions.sendFeedback(node);
            } else if (item.getItemId() == ViewIds.menu_add_to_binder) {
                actions.addToBinder(node);
            } else {
                result = super.onContextItemSelected(item);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error occurred while invoking menu command", e);
            Toast.makeText(this, ErrorMessages.getUserMessage(e), Toast.LENGTH_LONG).show();
            result = false;
        }

        return result;
    }

    /**
     * Handles new intents for when search is invoked if the activity already
     * exists. onCreate is not called, so we need to check for the intent here as
     * well.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent makes later getIntent calls see the search intent instead of the
        // original one.
        setIntent(intent);

        // Apply any search query from the intent
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        NodeActions.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is ignored, as is any request code other than 1.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
            case 1:
                String drupalNodeStr = data.getStringExtra("drupalNode");
                if (drupalNodeStr != null) {
                    // The node comes back in the toXml() form of DrupalNode.toValue().
                    // updateNode also writes the list back to storage.
                    XmlRpcValue value = XmlRpcValue.parse(drupalNodeStr);
                    DrupalNode newNode = new DrupalNode(value);
                    updateNode(this, newNode);
                }

                break;
            }
        }
    }

    public final NodeActions getActions() {
        return this.actions;
    }

    /**
     * Handles the intent.
     * 
     * @param intent
     *            the intent
     */
    private void handleIntent(Intent intent) {
        String query = null;
        // Any intent other than ACTION_SEARCH gives a null query, which clears the filter and
        // hides the results banner.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
        }

        applyQuery(query);
    }

    /**
     * Clears the search query of the given activity.
     */
    static void clearQuery(DrupalNodeListActivity activity) {
        activity.applyQuery(null);
    }

    /**
     * Applies the given query to the list of nodes.
     * 
     * @param query
     *            the search query, or null to clear
     */
    final void applyQuery(String query) {
        // The count in the banner is read from the list adapter after the filter is set, e.g. 3
        // for the query cat gives: 3 results for "cat".
        adapter.setFilter(query);

        View searchTextContainer = findViewById(ViewIds.search_results);
        TextView searchText = (TextView) findViewById(ViewIds.search_results_text);

        if (query != null) {
            searchText.setText(getListAdapter().getCount() + " results for \"" + query + "\"");
            searchTextContainer.setVisibility(View.VISIBLE);
        } else {
            searchTextContainer.setVisibility(View.GONE);
            searchText.setText("");
        }
    }

    /**
     * Replaces the given node in the list and saves the updated list.
     */
    static void updateNode(DrupalNodeListActivity activity, DrupalNode node) {
        activity.adapter.replaceNode(node);
        DrupalNodeService nodeService = new DrupalNodeService(activity.screen);
        // The cache is keyed by contentTid, the same key onCreate loads from, so reopening this
        // list shows the edited node.
        nodeService.cacheNodes(activity.contentTid, activity.adapter.getNodes());
    }

    /**
     * Reloads the node list from the server.
     */
    static void reloadNodes(DrupalNodeListActivity activity) {
        // The last argument true is the only difference from the first load in onCreate, which
        // passes false.
        activity.showLoading();

        // Load the node list
        final NodeLoadTask loadTask = new NodeLoadTask(activity.screen, activity.contentTid,
                activity.contentIconUrl, true);
        activity.dispatchAction(loadTask, "Loading");
    }

    /**
     * Automatically selects a single item if the automatically skip list option
     * is enabled.
     */
    final void autoSelectSingle() {
        // Requires skip-list-for-single-item to be exactly "1" and exactly one node in the
        // adapter; loadNode then gets true, where the context menu's open passes false.
        String autoSelectStr = this.screen.get("skip-list-for-single-item");
        if (autoSelectStr != null && autoSelectStr.equals("1")) {
            if (adapter.getCount() == 1) {
                DrupalNode node = (DrupalNode) adapter.getItem(0);

                actions.loadNode(node, true);
            }
        }
    }

    /**
     * Hides the content and shows the given error message.
     */
    static void showError(DrupalNodeListActivity activity, String message) {
        // Hides the content and shows the error panel; showLoading reverses both.
        activity.findViewById(ViewIds.content).setVisibility(View.GONE);
        View errorPanel = activity.findViewById(ViewIds.error_panel);
        TextView errorText = (TextView) activity.findViewById(ViewIds.error_text);
        errorPanel.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    /**
     * Shows the loading indicator.
     */
    private void showLoading() {
        // Undoes showError so a reload shows the list area again.
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error_panel).setVisibility(View.GONE);
    }
}
