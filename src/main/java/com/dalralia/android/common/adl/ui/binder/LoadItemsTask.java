/*
 * Background task that reads the stored catalog and saved binder lists, calling clearUserData
 * between the two reads. On delivery it shows both lists in the screen's adapter, or the error
 * view with a user message if run failed.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;

import java.util.List;

import org.json.JSONException;

final class LoadItemsTask extends BackgroundTask
{
    private List savedItems;
    private List catalogItems;
    
    @Override
    public final void run() throws JSONException
    {
        catalogItems = BinderItem.loadCatalogItems();
        
        AdlApp.getInstance().clearUserData();
        savedItems = BinderItem.loadSavedItems();
    }
    
    @Override
    public final void deliverResult(Activity activity)
    {
        BinderListActivity binder = (BinderListActivity) activity;
        
        if (getError() == null)
        {
            binder.showContent();
            binder.adapter.setItems(savedItems, catalogItems);
        }
        else
            binder.showError(ErrorMessages.getUserMessage(getError()));
    }
}
