/*
 * Background task that moves all catalog items into the saved items. It loads both lists, merges
 * catalog entries into the saved list by link, stores the saved list, then empties and stores the
 * catalog. deliverResult refreshes the list screen, toasts on a network failure and runs the
 * post-action given at construction. With an empty catalog nothing else is loaded or stored, so
 * savedItems stays null and the adapter is left as it is.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;
import com.dalralia.android.common.errors.NoNetworkException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

final class SaveItemsTask extends BackgroundTask
{
    private int postAction;
    
    private boolean networkFailed;
    private List catalogItems;
    private List savedItems;
    
    public SaveItemsTask(int postAction)
    {
        this.postAction = postAction;
    }
    
    @Override
    public final void run() throws JSONException, IOException
    {
        catalogItems = BinderItem.loadCatalogItems();
        
        int numItems = catalogItems.size();
        
        try
        {
            // An empty catalog skips the saved-list round trip entirely.
            if (numItems > 0)
            {
                AdlApp.getInstance().clearUserData();
                savedItems = BinderItem.loadSavedItems();
                
                // Merge the catalog items into the saved items, replacing entries with the same link
                for (Object item : catalogItems)
                {
                    boolean found = false;
                    BinderItem catalogItem = (BinderItem) item;
                    // Every saved entry with a matching link is replaced, not only the first. For
                    // example, catalog link A against saved [A, B] gives [new A, B], while catalog
                    // link C gives [A, B, C].
                    for (int j = 0; j < savedItems.size(); j++)
                    {
                        BinderItem savedItem = (BinderItem) savedItems.get(j);
                        if (catalogItem.link.equals(savedItem.link))
                        {
                            savedItems.set(j, catalogItem);
                            found = true;
                        }
                    }
                    if (!found)
                        savedItems.add(item);
                }
                BinderItem.storeSavedItems(savedItems);
                
                // The catalog is cleared only after the saved list is stored, so a network failure
                // while storing leaves the catalog items in place.
                catalogItems.clear();
                BinderItem.storeCatalogItems(catalogItems);
            }
        }
        catch (NoNetworkException exc)
        {
            networkFailed = true;
        }
    }
    
    @Override
    public final void deliverResult(Activity activity)
    {
        BinderListActivity binder = (BinderListActivity) activity;
        
        if (getError() == null)
        {
            binder.showContent();
            // After a network failure the adapter keeps its lists, since savedItems may hold a
            // merge that was never stored.
            if (savedItems != null && !networkFailed)
                binder.adapter.setItems(savedItems, catalogItems);
            
            if (networkFailed)
                Toast.makeText(binder, "No network. Unable to save items.", Toast.LENGTH_LONG).show();
            
            // Post-actions: 0 = none, 1 = e-mail brochure
            switch (postAction)
            {
                case 0:
                    break;
                    
                case 1:
                    binder.emailBrochure();
                    break;
                    
                // An unknown post-action throws only after the list has already been refreshed.
                default:
                    throw new IllegalArgumentException("Unknown post-action: " + postAction);
            }
        }
        else
            binder.showError(ErrorMessages.getUserMessage(getError()));
    }
}
