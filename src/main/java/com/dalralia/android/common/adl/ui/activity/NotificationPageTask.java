/*
 * Fetches a notification page by name for the account in the ADL definition's fmaccount entry,
 * then shows it in the home activity. run stores the fetched page, and deliverResult either passes
 * it to showNotifications or, on any error, shows a fixed toast. deliverResult casts its activity
 * to HomeActivity, so it must be delivered to one.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.errors.FonePage;

final class NotificationPageTask extends BackgroundTask {
    private String pageName;
    private FonePage notificationPage;

    public NotificationPageTask(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public void run() throws Exception {
        notificationPage = FonePage.fetch(AdlApp.getInstance().getAdlDefinition().get("fmaccount"), pageName);
    }

    @Override
    public void deliverResult(Activity a) {
        HomeActivity h = (HomeActivity) a;
        if (getError() == null) {
            HomeActivity.showNotifications(h, pageName, notificationPage);
        } else {
            Toast.makeText(h, "Error reading notification page", Toast.LENGTH_LONG).show();
        }

    }

}
