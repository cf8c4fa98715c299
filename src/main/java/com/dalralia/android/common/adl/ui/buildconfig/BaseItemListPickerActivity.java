/*
 * Base screen for picking configuration items from a filterable list. onCreate reads the title,
 * config XML and editable flag from the intent. They are overridden by the search app-data bundle
 * when a search relaunches the activity, and the XML by saved state after recreation. The config
 * is then loaded directly or through a background SpecLoadTask. setConfig fills the adapter from
 * createOptions, and item clicks either toggle a row or open dialog 1, whose buttons call the
 * static helpers. Subclasses must set maxItems and quantityLimited before onCreate runs.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.MenuIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.errors.ErrorMessages;

import java.util.List;

public abstract class BaseItemListPickerActivity extends AdlListActivity
{
    protected ConfigDocument config;
    protected boolean editable;
    protected boolean quantityLimited;
    /**
     * Above 1, rows show quantities and a click opens the quantity dialog; at 1 or below, a click
     * toggles the item directly.
     */
    protected int maxItems;
    
    ConfigItemAdapter adapter;
    /**
     * Name of the item that dialog 1 acts on; it is kept across recreation.
     */
    String selectedItemId;
    
    @Override
    public final int getLayoutId()
    {
        return LayoutIds.itemListPicker;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Hides the results bar until a real query is applied.
        showResultCount(null, 0);
        
        Intent intent = getIntent();
        
        String title = intent.getStringExtra("title");
        String specXml = intent.getStringExtra("configXml");
        editable = intent.getBooleanExtra("editable", true);
        
        // A search relaunch carries the values that launchSearch packed, and they replace the
        // plain extras.
        Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
        if (appData != null)
        {
            title = appData.getString("title");
            specXml = appData.getString("configXml");
            editable = appData.getBoolean("editable", editable);
        }
        
        // Saved XML holds edits made before recreation, so it takes priority over the intent's
        // XML.
        if (savedInstanceState != null)
        {
            String savedXml = savedInstanceState.getString("configXml");
            if (savedXml != null)
                specXml = savedXml;
            
            selectedItemId = savedInstanceState.getString("selectedItemId");
        }
        
        if (title != null)
            setTitle(title);
        
        adapter = new ConfigItemAdapter(this);
        setListAdapter(adapter);
        // This runs before setConfig fills the adapter; setConfig calls handleIntent again once
        // options exist.
        handleIntent(intent);
        
        ListView listView = getListView();
        registerForContextMenu(this.getListView());
        listView.setOnItemClickListener(new ItemClickListener(this));
        
        Button retryButton = (Button) findViewById(ViewIds.retryButton);
        retryButton.setOnClickListener(new BaseItemListPickerClickListener(this));
        
        View addButtons = findViewById(ViewIds.addButtons);
        // setConfig sets this again from editable and quantityLimited once the config is loaded.
        addButtons.setVisibility(editable ? View.VISIBLE : View.GONE);
        
        Button addButton = (Button) findViewById(ViewIds.addButton);
        addButton.setOnClickListener(new ItemPickerClickListener(this));
        
        try
        {
            // When load returns null, the XML goes to SpecLoadTask in the background; an exception
            // from load shows the error view instead.
            config = ConfigDocument.load(specXml, false);
            if (config == null)
                dispatchAction(new SpecLoadTask(specXml), "Loading");
            else
                setConfig(config);
        }
        catch (Exception exc)
        {
            showError(ErrorMessages.getUserMessage(exc));
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        
        // Saving the current XML keeps selections made through applyChanges when the activity is
        // recreated.
        if (config != null)
            savedInstanceState.putString("configXml", config.toXml());
        if (selectedItemId != null)
            savedInstanceState.putString("selectedItemId", selectedItemId);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.itemListPicker, menu);
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        
        if (item.getItemId() == ViewIds.menuSearch)
        {
            onSearchRequested();
            handled = true;
        }
        else
            handled = super.onOptionsItemSelected(item);
        
        return handled;
    }
    
    @Override
    public boolean onSearchRequested()
    {
        return launchSearch(null);
    }
    
    private boolean launchSearch(String startingQuery)
    {
        // Search needs the config, since its XML travels in the app data to the search result.
        if (config == null)
            return false;
        Bundle appData = new Bundle();
        appData.putString("title", getTitle().toString());
        appData.putString("configXml", config.toXml());
        appData.putBoolean("editable", editable);
        
        startSearch(startingQuery, false, appData, false);
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        // A printable key opens search seeded with that character; for example, pressing r starts
        // the query as "r".
        if (event.isPrintingKey())
            handled = launchSearch(Character.toString((char) event.getUnicodeChar()));
        else
            handled = super.onKeyDown(keyCode, event);
        
        return handled;
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        // setIntent keeps getIntent current, because setConfig later reuses it for handleIntent.
        setIntent(intent);
        handleIntent(intent);
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        
        switch (id)
        {
            // Dialog 1 is built once with its listeners; per-item state is set each time in
            // onPrepareDialog.
            case 1:
                dialog = new Dialog(this);
                dialog.setContentView(LayoutIds.itemPickerDialog);
                
                dialog.setTitle("Update Item");
                
                Button viewSpecBtn = (Button) dialog.findViewById(ViewIds.weblinkButton);
                // Button labels come from spec properties, with built-in defaults.
                viewSpecBtn.setText(config.getSpec().getPropertyOrDefault("VIEW_WEBLINK_BUTTON", "View Specs"));
                viewSpecBtn.setOnClickListener(new PickerRefreshListener(this, dialog));
                
                Button viewSpecSectionBtn = (Button) dialog.findViewById(ViewIds.weblink2Button);
                viewSpecSectionBtn.setText(config.getSpec().getPropertyOrDefault("VIEW_WEBLINK2_BUTTON", "View CheatSheet"));
                viewSpecSectionBtn.setOnClickListener(new PickerSelectListener(this, dialog));
                
                Button addUpdateBtn = (Button) dialog.findViewById(ViewIds.addUpdateButton);
                addUpdateBtn.setOnClickListener(new PickerConfirmListener(this, dialog));
                
                Button deleteBtn = (Button) dialog.findViewById(ViewIds.deleteButton);
                deleteBtn.setOnClickListener(new PickerCloseListener(this, dialog));
                
                Button cancelBtn = (Button) dialog.findViewById(ViewIds.cancelButton);
                cancelBtn.setOnClickListener(new PickerCancelListener(this ,dialog));
                break;
            
            default:
                dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        switch (id)
        {
            case 1:
                {
                    // selectedItemId must be set before showDialog(1), as onItemClicked does.
                    ConfigItem item = adapter.findItemByName(selectedItemId);
                    dialog.setTitle(item.getName());
                    
                    View quantitySection = dialog.findViewById(ViewIds.quantitySection);
                    quantitySection.setVisibility(maxItems > 1 ? View.VISIBLE : View.GONE);
                    
                    EditText quantityText = (EditText) dialog.findViewById(ViewIds.quantityText);
                    // The quantity field starts at the item's quantity, or at 1 when that is 0 or
                    // less.
                    String hint = (item.getQuantity() > 0 ? "" + item.getQuantity() : "1");
                    quantityText.setText(hint);
                    
                    Button viewSpecButton = (Button) dialog.findViewById(ViewIds.weblinkButton);
                    // Each link button appears only when the item's config node has the matching
                    // property.
                    viewSpecButton.setVisibility(item.getConfigNode().getProperty("weblink") != null ?
                                                 View.VISIBLE :
                                                 View.GONE);
                    
                    Button viewSpecSectionButton = (Button) dialog.findViewById(ViewIds.weblink2Button);
                    viewSpecSectionButton.setVisibility(item.getConfigNode().getProperty("weblink2") != null ?
                                                        View.VISIBLE :
                                                        View.GONE);
                    
                    Button addUpdateButton = (Button) dialog.findViewById(ViewIds.addUpdateButton);
                    // Selected items offer Update and Delete; unselected ones offer Add only.
                    addUpdateButton.setText(item.isSelected() ? "Update" : "Add");
                    
                    Button deleteButton = (Button) dialog.findViewById(ViewIds.deleteButton);
                    deleteButton.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
                }
                break;
        }
        
        super.onPrepareDialog(id, dialog);
    }
    
    protected final void setMaxItems(int limit)
    {
        this.maxItems = limit;
    }
    
    protected final void setQuantityLimited(boolean limited)
    {
        this.quantityLimited = limited;
    }
    
    protected void setConfig(ConfigDocument config)
    {
        this.config = config;
        // maxItems must already be set so that the quantity column matches the dialog's behaviour.
        adapter.setShowQuantity(maxItems > 1);
        adapter.setItems(createOptions());
        handleIntent(getIntent());
        
        View addButtons = findViewById(ViewIds.addButtons);
        // This overrides the visibility set in onCreate once the config exists.
        addButtons.setVisibility(editable && quantityLimited ? View.VISIBLE : View.GONE);
    }
    
    private void handleIntent(Intent intent)
    {
        String query = null;
        
        // Only search intents carry a query; any other intent clears the filter.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
            query = intent.getStringExtra(SearchManager.QUERY);
        
        applyQuery(query);
    }
    
    static void clearQuery(BaseItemListPickerActivity activity)
    {
        activity.applyQuery(null);
    }
    
    final void applyQuery(String query)
    {
        adapter.setFilter(query);
        
        showResultCount(query, adapter.getCount());
    }
    
    private void showResultCount(String query, int numResults)
    {
        View resultsLayout = findViewById(ViewIds.resultsLayout);
        TextView resultsText = (TextView) findViewById(ViewIds.resultsText);
        
        // A blank query hides the bar. Otherwise the adapter's row count is shown; for example,
        // query "ram" with 4 rows reads: 4 results for "ram".
        if (query != null && query.trim().length() > 0)
        {
            resultsText.setText("" + numResults + " results for \"" + query + "\"");
            resultsLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            resultsLayout.setVisibility(View.GONE);
            resultsText.setText("");
        }
    }
    
    static void onItemClicked(BaseItemListPickerActivity activity, ConfigItem item)
    {
        // Clicks do nothing on a read-only picker.
        if (activity.editable)
        {
            if (activity.maxItems > 1)
            {
                // Once the selected total reaches maxItems, unselected items are refused, while
                // selected ones can still be opened to edit or delete.
                if (ConfigItemAdapter.selectedQuantity(activity.adapter) >= activity.maxItems && !item.isSelected())
                {
                    Toast.makeText(activity,
                            activity.config.getSpec()
                            .getPropertyOrDefault("ERROR_MAX_ITEMS",
                            "You have already added maximum number of items allowed.  Please delete one or more items and try again."),
                            Toast.LENGTH_LONG).show();
                }
                else
                {
                    activity.selectedItemId = item.getName();
                    activity.showDialog(1);
                }
            }
            else
            {
                // Without quantity limits only a single item may be selected
                if (!activity.quantityLimited)
                    activity.adapter.clearSelection();
                item.toggleSelected();
                activity.adapter.notifyDataSetChanged();
                // applyChanges runs after every toggle, so the config always mirrors the adapter's
                // selection.
                activity.applyChanges();
                // An unlimited picker closes right after its single pick, even when the click
                // deselected the item.
                if (!activity.quantityLimited)
                    activity.finishWithResult();
            }
        }
    }
    
    static void openWeblink(BaseItemListPickerActivity activity)
    {
        ConfigItem item = activity.adapter.findItemByName(activity.selectedItemId);
        AdlApp.getInstance().openUrl(activity, item.getConfigNode().getProperty("weblink"), item.getConfigNode().getName());
    }
    
    static void openWeblink2(BaseItemListPickerActivity activity)
    {
        ConfigItem item = activity.adapter.findItemByName(activity.selectedItemId);
        AdlApp.getInstance().openUrl(activity, item.getConfigNode().getProperty("weblink2"), item.getConfigNode().getName());
    }
    
    static void confirmItem(BaseItemListPickerActivity activity, Dialog dialog)
    {
        ConfigItem item = activity.adapter.findItemByName(activity.selectedItemId);
        EditText quantityText = (EditText) dialog.findViewById(ViewIds.quantityText);
        
        // A blank or non-numeric entry counts as 1, and 0 or below deselects the item.
        int quantity = 1;
        try
        {
            quantity = Integer.parseInt(quantityText.getText().toString().trim());
        }
        catch (NumberFormatException exc)
        {
            // Keep the default quantity of 1
        }
        
        if (quantity > 0)
        {
            if (!activity.quantityLimited)
            {
                // Unlimited mode: the quantity must not exceed maxItems, and this item replaces
                // every other selection.
                if (quantity > activity.maxItems)
                {
                    Toast.makeText(activity, "Quantity cannot be more than " + activity.maxItems + ".", Toast.LENGTH_LONG).show();
                    return;
                }
                activity.adapter.clearSelection();
            }
            else
            {
                // Limited mode: the room left is maxItems minus the quantity selected on other
                // items, floored at 0. For example, maxItems 5 with 3 used elsewhere allows up to
                // 2.
                int available = activity.maxItems - ConfigItemAdapter.selectedQuantityExcluding(activity.adapter, item);
                if (available < 0)
                    available = 0;
                if (quantity > available)
                {
                    Toast.makeText(activity, "Quantity cannot be more than " + available + ".", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            item.setSelected(true);
            item.setQuantity(quantity);
        }
        else
            item.setSelected(false);
        
        activity.adapter.notifyDataSetChanged();
        activity.applyChanges();
        // Only an unlimited picker closes, and only when the item ended up selected.
        if (!activity.quantityLimited && item.isSelected())
            activity.finishWithResult();
    }
    
    static void removeItem(BaseItemListPickerActivity activity)
    {
        // Clears the selection without touching the stored quantity.
        activity.adapter.findItemByName(activity.selectedItemId).setSelected(false);
        activity.adapter.notifyDataSetChanged();
        activity.applyChanges();
    }
    
    protected final void showError(String message)
    {
        // Hides the list and shows the error layout; showContent reverses this.
        findViewById(ViewIds.content).setVisibility(View.GONE);
        View layout = findViewById(ViewIds.errorLayout);
        TextView error = (TextView) findViewById(ViewIds.errorText);
        
        layout.setVisibility(View.VISIBLE);
        error.setText(message);
    }
    
    protected final void showContent()
    {
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.errorLayout).setVisibility(View.GONE);
    }
    
    protected List getSavedItems()
    {
        // The adapter's selected configs, which subclasses add back into the config in
        // applyChanges.
        return adapter.getSelectedConfigs();
    }
    
    /**
     * createOptions runs on each setConfig, applyChanges after each selection change, and
     * finishWithResult when an unlimited pick completes.
     */
    protected abstract ConfigItem[] createOptions();
    protected abstract void applyChanges();
    protected abstract void finishWithResult();
}
