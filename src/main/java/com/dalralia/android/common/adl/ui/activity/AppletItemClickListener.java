/*
 * Handles a tap on an applet list entry. In both branches the applet is first registered by name
 * with the app. An entry without a section then opens the home activity for that applet. An entry
 * with a section opens that section's screen directly. Any failure is reported through the
 * activity's delegate.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.ui.AdlApp;

final class AppletItemClickListener implements AdapterView.OnItemClickListener {
    final SetAppletActivity activity;

    AppletItemClickListener(SetAppletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            Adapter adapter = parent.getAdapter();
            AppletEntry entry = (AppletEntry) adapter.getItem(position);
            // The home activity receives the applet's short name as the "applet" extra.
            if (entry.getAdl() == null) {
                AdlApp.getInstance().registerPlugin(entry.getApplet().getName());
                Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(HomeActivity.class));
                intent.putExtra("applet", entry.getApplet().getShortName());
                // If the home activity is already in the task, the activities above it are
                // finished and this intent goes to the existing instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } else {
                AdlApp.getInstance().registerPlugin(entry.getApplet().getName());
                AdlApp.getInstance().openScreen(activity, entry.getAdl());
            }
        } catch (Exception e) {
            activity.delegate.showError(e);
        }
    }
}
