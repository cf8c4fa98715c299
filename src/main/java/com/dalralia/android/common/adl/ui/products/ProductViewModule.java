/*
 * Supplies the ProductView name and builds an intent for the top products screen, taking the
 * concrete activity class from AdlApp's getActivityClass.
 */
package com.dalralia.android.common.adl.ui.products;

import android.content.Context;
import android.content.Intent;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.IntentFactory;

public final class ProductViewModule implements IntentFactory {

    @Override
    public final String getName() {
        return "ProductView";
    }

    @Override
    public final Intent createIntent(final AdlSection gadget, final Context context) {
		return new Intent(context, AdlApp.getInstance().getActivityClass(TopProductsActivity.class));
    }

}
