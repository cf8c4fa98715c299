/*
 * Background task that stores empty catalog and saved lists, catalog first; deliverResult then
 * refreshes the list screen. A network failure while clearing saved items is only recorded. The
 * catalog stays cleared, the screen keeps its current saved items, and a toast explains the
 * failure.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;
import com.dalralia.android.common.errors.NoNetworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ClearSavedItemsTask extends BackgroundTask
{
    private boolean failed;
    
    @Override
    public final void run() throws IOException
    {
        List emptyItems = new ArrayList();
        // This store is outside the try, so an IOException here leaves run and becomes the task's
        // error.
        BinderItem.storeCatalogItems(emptyItems);
        
        try
        {
            BinderItem.storeSavedItems(emptyItems);
        }
        catch (NoNetworkException e)
        {
            failed = true;
        }
    }
    
    @Override
    public final void deliverResult(Activity activity)
    {
        BinderListActivity binder = (BinderListActivity) activity;
        if (getError() == null)
        {
            List catalogItems = new ArrayList();
            // After a failed clear the adapter's current saved list is reused, so the screen still
            // matches what storage holds.
            List savedItems = (failed ? binder.adapter.getSavedItems() : new ArrayList());
            
            binder.showContent();
            binder.adapter.setItems(savedItems, catalogItems);
            
            if (failed)
                Toast.makeText(binder, "No network. Saved items could not be cleared.", Toast.LENGTH_LONG).show();
        }
        else
            binder.showError(ErrorMessages.getUserMessage(getError()));
    }
}
