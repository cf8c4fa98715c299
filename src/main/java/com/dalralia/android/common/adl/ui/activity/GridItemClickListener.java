/*
 * Click handler for one grid cell that asks the AdlApp singleton to open the screen for the
 * AdlSection given at construction. Any exception is reported through the activity's delegate
 * instead of propagating.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;

final class GridItemClickListener implements View.OnClickListener {
	final GridAdlScreenActivity activity;
	private final AdlSection item;
	
    GridItemClickListener(GridAdlScreenActivity activity, AdlSection item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        try {
        	AdlApp.getInstance().openScreen(activity, item);
        } catch (Exception e) {
            activity.delegate.showError(e);
        }
    }
}
