/*
 * Click handler that opens the activity's link with sharing through the app singleton, passing the
 * activity's title and false as the last flag.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.view.View;

import com.dalralia.android.common.adl.ui.AdlApp;

final class AddItemClickListener implements View.OnClickListener
{
    final ViewBinderItemActivity activity;
    
    AddItemClickListener(ViewBinderItemActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view)
    {
        AdlApp.getInstance().openUrlWithSharing(activity, activity.link, activity.title, false);
    }
}
