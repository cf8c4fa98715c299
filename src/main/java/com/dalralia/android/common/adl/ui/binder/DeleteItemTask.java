/*
 * Background task that drops every item whose link equals the given id from the stored catalog
 * list, and in mode 2 from the stored saved list too. run writes the new lists and keeps them in
 * fields. deliverResult pushes them into the list screen's adapter, using the adapter's current
 * list for any list that run did not produce. A network failure on the saved side keeps the
 * catalog change and only shows a toast.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;
import com.dalralia.android.common.errors.NoNetworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

final class DeleteItemTask extends BackgroundTask
{
    private String itemId;
    private int mode;
    
    private boolean networkFailed;
    private List catalogItems;
    private List savedItems;
    
    public DeleteItemTask(String itemId, int mode)
    {
        this.itemId = itemId;
        this.mode = mode;
    }
    
    @Override
    public final void run() throws JSONException, IOException
    {
        // The catalog removal happens in every mode, before any saved-list work.
        catalogItems = excludeItem(BinderItem.loadCatalogItems(), itemId);
        BinderItem.storeCatalogItems(catalogItems);
        
        // Mode 2 also removes the item from the saved items
        if (mode == 2)
        {
            try
            {
                AdlApp.getInstance().clearUserData();
                savedItems = excludeItem(BinderItem.loadSavedItems(), itemId);
                BinderItem.storeSavedItems(savedItems);
            }
            catch (NoNetworkException exc)
            {
                networkFailed = true;
            }
        }
    }
    
    /**
     * Builds a new list instead of editing the loaded one. Items with a null link are kept, and
     * itemId must be non-null because equals is called on it.
     */
    private static List excludeItem(List items, String itemId)
    {
        List exclusion = new ArrayList();
        
        for (Object item : items)
        {
            BinderItem binderItem = (BinderItem) item;
            if (!itemId.equals(binderItem.link))
                exclusion.add(item);
        }
        
        return exclusion;
    }
    
    @Override
    public final void deliverResult(Activity activity)
    {
        BinderListActivity binder = (BinderListActivity) activity;
        
        if (getError() == null)
        {
            binder.showContent();
            if (catalogItems == null)
                catalogItems = binder.adapter.getCatalogItems();
            // savedItems stays null when mode is not 2 or the saved update hit no network, so the
            // saved section is shown unchanged.
            if (savedItems == null)
                savedItems = binder.adapter.getSavedItems();
            binder.adapter.setItems(savedItems, catalogItems);
            
            if (networkFailed)
                Toast.makeText(binder, "No network. Could not delete item from saved items.", Toast.LENGTH_LONG).show();
        }
        else
            binder.showError(ErrorMessages.getUserMessage(getError()));
    }
}
