/*
 * Opens the screen for a tapped list row. It takes the AdlListRow at the clicked position from the
 * list's adapter and passes that row's section to the app-wide openScreen. Any exception is
 * reported through the activity's delegate.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;

final class AdlItemClickListener implements AdapterView.OnItemClickListener {
    final ListAdlScreenActivity activity;

    AdlItemClickListener(ListAdlScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            Adapter adapter = parent.getAdapter();
            // The adapter marks header rows as disabled, so the list delivers clicks only for rows
            // that carry a section.
            AdlListRow row = (AdlListRow) adapter.getItem(position);
            AdlSection adl = row.getAdl();
            AdlApp.getInstance().openScreen(activity, adl);
        } catch (Exception e) {
            activity.delegate.showError(e);
        }
    }
}
