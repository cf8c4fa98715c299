/*
 * Lists saved configurations and configuration groups, and routes context-menu actions on them to
 * a ConfigActions controller. The controller holds the scope (1 for own configs, any other value
 * for shared ones), the create and collaboration flags, and saved state. Screen settings come from
 * intent extras, or from the SearchManager app-data bundle when the activity is relaunched by a
 * search. startSearch fills that bundle with the current title, screen key and "1"/"0" flags, and
 * onCreate reads them back. Search queries filter the adapter and update a results header.
 * onRestart reloads whichever scope is current.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.MenuIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.config.Spec;

/**
 * Displays a list of configurations.
 */
public class ConfigListActivity extends AdlListActivity {
    static final String TAG = ConfigListActivity.class.getName();

    /**
     * Holds a mix of ConfigGroup and Spec entries; context-menu code checks each entry's type
     * before casting.
     */
    ConfigListAdapter adapter;
    ConfigActions controller;
    /**
     * 1 is the normal list; 2 is quote mode, which hides every context action but quoting and
     * hides the add panel.
     */
    int mode;
    private AdlSection adlScreen;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {  
      super.onCreate(savedInstanceState);

      // The list is shown and the results header hidden before any data arrives.
      showListView();
      updateResultsHeader(null, 0);
      
      Intent intent = getIntent();
      String title = intent.getStringExtra("title");
      String screenKey = intent.getStringExtra("adlScreen");
      String quotemode = intent.getStringExtra("quotemode");
      String createConfigDisable = intent.getStringExtra("createconfigdisaled");
      String configCollaborationStr = intent.getStringExtra("configcollaboration");
      // A search launched from startSearch carries its app data here. When that bundle is present,
      // all five values come from it, and a key it lacks becomes null.
      Bundle bundle = intent.getBundleExtra(SearchManager.APP_DATA);
      if (bundle != null) {
    	  title = bundle.getString("title");
    	  screenKey = bundle.getString("adlScreen");
    	  quotemode = bundle.getString("quotemode");
    	  createConfigDisable = bundle.getString("createconfigdisaled");
    	  configCollaborationStr = bundle.getString("configcollaboration");
      }

      adlScreen = AdlApp.getInstance().getAdlGroup().findScreen(screenKey);
      controller = new ConfigActions(this, adlScreen);
      controller.setScope(1);
      // Flags arrive as strings and count as set only when exactly "1"; null or "0" leave them
      // off.
      controller.setCreateDisabled(createConfigDisable != null && createConfigDisable.equals("1"));
      boolean flag = configCollaborationStr != null && configCollaborationStr.equals("1") ? true : false;
      controller.setCollaborationEnabled(flag);
      // restoreState runs after the defaults are set, so the values it restores are not
      // overwritten by them.
      if (savedInstanceState != null) {
    	  controller.restoreState(savedInstanceState);
      }
      mode = 1;
      if (title != null) {
        setTitle(title);
        // Example: a title "Quotes" or "quote list" selects mode 2 even without a quotemode extra.
        if (title.toLowerCase().startsWith("quote")) {
          mode = 2;
        }
      }
      
      if (quotemode != null && quotemode.equals("1")) {
    	  mode = 2;
      }

      // The adapter must exist before handleIntent, because applyQuery filters through it.
      adapter = new ConfigListAdapter(this, this);
      setListAdapter(adapter);

      handleIntent(intent);
      ListView lv = getListView();
      registerForContextMenu(getListView());
      lv.setOnItemClickListener(new ConfigItemClickListener(this));
      Button addButton = (Button)findViewById(ViewIds.add_button);
      addButton.setOnClickListener(new AddConfigClickListener(this));
      Button clearSearchButton = (Button)findViewById(ViewIds.clear_search_button);
      clearSearchButton.setOnClickListener(new ClearSearchClickListener(this));
      // The configurations are loaded as a dispatched task after the initial filter has been
      // applied.
      dispatchAction(new LoadConfigsTask(), "Loading");
    }

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen reloads the current scope, so changes made in other screens
		// appear.
		refresh();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	      super.onSaveInstanceState(outState);
	      // The controller's state is saved here and handed back to restoreState in onCreate.
	      controller.saveState(outState);
	};

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(MenuIds.config_list_options, menu);
      return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      boolean done = false;
      if (item.getItemId() == ViewIds.menu_search) {
          onSearchRequested();
          done = true;
        }
      else {
        done = super.onOptionsItemSelected(item);
      }
      return done;
    }


    @Override
    public boolean onSearchRequested() {
      // Routes the search key and menu through startSearch so every search carries the app-data
      // bundle.
      return startSearch(null);
    }

    @Override
    public final int getLayoutId() {
        return LayoutIds.config_list;
    }

    public final ConfigActions getController() {
      return controller;
    }

    /**
     * Encodes the screen state as strings that onCreate parses back. For example, mode 2 becomes
     * quotemode "1", and the relaunched screen again sets mode 2. Always reports the search as
     * started.
     */
    private boolean startSearch(String initialQuery) {
      Bundle appData = new Bundle();
      appData.putString("title", getTitle().toString());
      appData.putString("adlScreen", adlScreen.getKey());
      appData.putString("quotemode", (mode == 2) ? "1" : "0");
      boolean createConfigDisable = controller.isCreateDisabled();
      appData.putString("createconfigdisaled", createConfigDisable ? "1": "0");
      boolean configCollaborationEnable = controller.isCollaborationEnabled();
      appData.putString("configcollaboration", configCollaborationEnable ? "1" : "0");
      // No preselection of the initial query and no global search, so results return to this
      // activity.
      super.startSearch(initialQuery, false, appData, false); 
      return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
      if (keyEvent.isPrintingKey()) {
         // A printable key opens search prefilled with its character, e.g. typing "v" starts a
         // search with query "v".
         return startSearch("" + (char)keyEvent.getUnicodeChar());
      }
      else {
        return super.onKeyDown(keyCode, keyEvent);
      }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent makes later getIntent calls see the search intent that
        // delivered this query.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(MenuIds.config_list_context, menu);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      Object thisItem = adapter.getItem((int) info.id);
      // Groups and single configurations share the list; the type decides both the header name and
      // which actions are visible.
      boolean isConfigSet = (thisItem instanceof ConfigGroup);
      String thisName = null;
      if (isConfigSet) {
        thisName = ((ConfigGroup)thisItem).getName();
      }
      else {
        thisName = ((Spec)thisItem).getName();
      }
      menu.setHeaderTitle(thisName);
      MenuItem quoteItem = menu.findItem(ViewIds.menu_quote);
      MenuItem addItem = menu.findItem(ViewIds.menu_add);
      MenuItem loadItem = menu.findItem(ViewIds.menu_load);
      MenuItem shareItem = menu.findItem(ViewIds.menu_publish);
      MenuItem collaborateItem = menu.findItem(ViewIds.menu_collaborate);
      MenuItem deleteItem = menu.findItem(ViewIds.menu_delete);
      MenuItem createExternalItem = menu.findItem(ViewIds.menu_create_external);
      MenuItem deleteExternalItem = menu.findItem(ViewIds.menu_delete_external);
      // Menu labels come from the current spec, with the built-in words as fallbacks.
      Spec currentSpec = SpecCache.getInstance().getCurrentSpec();
      quoteItem.setTitle(currentSpec.getPropertyOrDefault("CONFIG_QUOTE", "Quote"));
      addItem.setTitle(currentSpec.getPropertyOrDefault("CONFIG_ADD", "Add"));
      loadItem.setTitle(currentSpec.getPropertyOrDefault("CONFIG_LOAD", "Load"));
      shareItem.setTitle(currentSpec.getPropertyOrDefault("CONFIG_PUBLISH", "Publish"));
      collaborateItem.setTitle(currentSpec.getPropertyOrDefault("CONFIG_COLLABORATE", "Collaborate"));
      deleteItem.setTitle(currentSpec.getPropertyOrDefault("CONFIG_DELETE", "Delete"));
      createExternalItem.setTitle(controller.getExternalCreateLabel());
      deleteExternalItem.setTitle(controller.getExternalDeleteLabel());
      // In quote mode only the quote action may be visible, and only if the controller enables
      // quoting.
      if (mode == 2) {
        quoteItem.setVisible(controller.isQuoteEnabled());
        addItem.setVisible(false);
        loadItem.setVisible(false);
        shareItem.setVisible(false);
        collaborateItem.setVisible(false);
        deleteItem.setVisible(false);
        createExternalItem.setVisible(false);
        deleteExternalItem.setVisible(false);
      }
      else {
        quoteItem.setVisible(controller.isQuoteEnabled());
        // Add applies only to groups; load, publish, delete and external actions apply only to
        // single configurations.
        addItem.setVisible(isConfigSet && controller.canCreate());
        loadItem.setVisible((!isConfigSet) && controller.isAlwaysAllowed());
        shareItem.setVisible((!isConfigSet) && controller.canPublishSpec());
        collaborateItem.setVisible(controller.isCollaborating());
        deleteItem.setVisible((!isConfigSet) && controller.canManage());
        createExternalItem.setVisible((!isConfigSet) && controller.canCreateExternal());
        // The && short-circuit keeps the Spec cast from running when the entry is a group.
        deleteExternalItem.setVisible((!isConfigSet) && controller.canDeleteExternal((Spec)thisItem));
      }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      // The casts below rely on the visibility rules in onCreateContextMenu, which show add only
      // for groups and the Spec-only actions only for single configurations.
      Object thisItem = adapter.getItem((int) info.id);
      if (item.getItemId() == ViewIds.menu_quote) {
        if (thisItem instanceof ConfigGroup) {
          controller.startQuoteSet((ConfigGroup)thisItem);
        }
        else {
          controller.startQuote((Spec)thisItem);
        }
        return true;
      }
      else if (item.getItemId() == ViewIds.menu_add) {
        controller.openConfigSet(((ConfigGroup)thisItem).getName());
        return true;
      }
      else if (item.getItemId() == ViewIds.menu_load) {
    	    controller.startEdit((Spec)thisItem);
        return true;
      }
      else if (item.getItemId() == ViewIds.menu_publish) {
        controller.showShareDialog((Spec)thisItem);
        return true;
      }
      else if (item.getItemId() == ViewIds.menu_collaborate) {
        // Collaborate may be shown for either type, so the entry is checked here before it is
        // exported as CSV.
        if (thisItem instanceof ConfigGroup) {
          controller.exportConfigSetCsv((ConfigGroup)thisItem);
        }
        else {
          controller.exportConfigCsv((Spec)thisItem);
        }
        return true;
      }
      else if (item.getItemId() == ViewIds.menu_delete) {
        controller.confirmDelete((Spec)thisItem);
        return true;
      }
      else if (item.getItemId() == ViewIds.menu_create_external) {
        controller.createExternal((Spec)thisItem);
        return true;
      }
      else if (item.getItemId() == ViewIds.menu_delete_external) {
        controller.deleteExternal((Spec)thisItem);
        return true;
      }
      else {
        return super.onContextItemSelected(item);
      }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
      // The controller builds the dialogs it knows; a null result falls back to the default
      // handling.
      Dialog dialog = controller.createDialog(id);
      if (dialog != null) {
        return dialog;
      }
      return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      // Runs each time a managed dialog is shown, so the controller can refresh its contents.
      controller.updateDialog(id, dialog);
    }

    /**
     * Applies the search query carried by the intent, or clears the filter if there is none.
     * @param intent the intent
     */
    private void handleIntent(Intent intent) {
      String query = null;
      // A non-search intent leaves the query null, which clears any filter.
      if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
        query = intent.getStringExtra(SearchManager.QUERY);
      }
      applyQuery(query);
    }

    final void clearSearch() {
      applyQuery(null);
    }

    final void applyQuery(String query) {
      adapter.setFilterText(query);
      // The header count is read after filtering, so it reflects the filtered list.
      updateResultsHeader(query, adapter.getCount());
    }

    private void updateResultsHeader(String query, int count) {
      View results = findViewById(ViewIds.results_header);
      TextView title = (TextView) findViewById(ViewIds.results_text);
      // A null, empty or blank query hides the header. Example: query "van" matching 4 entries
      // shows: 4 results for "van".
      if (query == null || query.trim().length() == 0) {
        results.setVisibility(View.GONE);
        title.setText("");
      }
      else {
        title.setText("" + count + " results for \"" + query + "\"");
        results.setVisibility(View.VISIBLE);
      }
    }

    final void showError(String message) {
      // The list container and the error panel are shown one at a time; showListView switches
      // back.
      findViewById(ViewIds.list_container).setVisibility(View.GONE);
      View errorPanel = findViewById(ViewIds.error_panel);
      TextView errorText = (TextView) findViewById(ViewIds.error_text);
      errorPanel.setVisibility(View.VISIBLE);
      errorText.setText(message);
    }

    final void showListView() {
      findViewById(ViewIds.list_container).setVisibility(View.VISIBLE);
      findViewById(ViewIds.error_panel).setVisibility(View.GONE);
    }

    final void setupTabs() {
      Spec labelSpec = SpecCache.getInstance().getCurrentSpec();
      Spec tabLabelSpec = SpecCache.getInstance().getCurrentSpec();
      TabHost tabHost = (TabHost) findViewById(ViewIds.tab_host);
      // setup must run before tabs are added to a TabHost found by id.
      tabHost.setup();
      TabHost.TabSpec myConfigsTab = tabHost.newTabSpec("myConfigs");
      myConfigsTab.setContent(ViewIds.my_configs_tab);
      // Tab labels come from the current spec, falling back to "My Configs" and "Bundles".
      myConfigsTab.setIndicator(tabLabelSpec.getPropertyOrDefault("MY_CONFIGS", "My Configs"), getResources().getDrawable(DrawableIds.ic_my_configs));
      tabHost.addTab(myConfigsTab);
      TabHost.TabSpec sharedConfigsTab = tabHost.newTabSpec("sharedConfigs");
      sharedConfigsTab.setContent(ViewIds.shared_configs_tab);
      sharedConfigsTab.setIndicator(tabLabelSpec.getPropertyOrDefault("SHARED_CONFIGS", "Bundles"), getResources().getDrawable(DrawableIds.ic_shared_configs));
      tabHost.addTab(sharedConfigsTab);
      tabHost.setOnTabChangedListener(new ConfigTabChangeListener(this));
      ((TextView) findViewById(android.R.id.empty)).setText("No " + labelSpec.getPropertyOrDefault("CONFIG", "Configuration") + "s");
    }

    public final void refresh() {
        // Scope 1 reloads own configurations; any other scope reloads the shared list.
        if (controller.getScope() == 1) {
            loadMyConfigs();
        }
        else {
            loadSharedConfigs();
        }
    }

    final void loadMyConfigs() {
      controller.setScope(1);
      // The cache is cleared before it is handed to the adapter as its source.
      controller.clearCache();
      adapter.setSource(controller.getCache());
      // The existing filter text is reapplied to the header, so a search survives switching
      // scopes.
      updateResultsHeader(adapter.getFilterText(), adapter.getCount());        
      updateAddVisibility();
    }

    final void loadSharedConfigs() {
      controller.setScope(2);
      // The shared list takes the controller's default spec as its source and clears no cache.
      adapter.setSource(controller.getDefaultSpec());
      updateResultsHeader(adapter.getFilterText(), adapter.getCount());
      updateAddVisibility();
    }

    private void updateAddVisibility() {
      // The add panel shows only in normal mode and only when the controller allows creating.
      findViewById(ViewIds.add_panel).setVisibility((mode == 1 && controller.canCreate()) ? View.VISIBLE : View.GONE);
    }
    

}
