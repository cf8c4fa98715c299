/*
 * Intent factory for the binder screen: it ignores the section and builds an intent for the
 * activity class the app singleton maps to BinderListActivity.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.Context;
import android.content.Intent;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.IntentFactory;

public final class BinderViewController implements IntentFactory
{
    @Override
    public final String getName()
    {
        return "BinderViewController";
    }
    
    @Override
    public final Intent createIntent(AdlSection section, Context context)
    {
        return new Intent(context, AdlApp.getInstance().getActivityClass(BinderListActivity.class));
    }
}
