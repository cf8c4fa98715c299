/*
 * Polls every five minutes for app updates, cache updates and new notifications on behalf of the
 * home activity. Each pass made with the network available does four things in order. It checks
 * the notification page, which also updates the button icon. It reads the latest app version. If
 * no app dialog is due, it reads the latest cache version. Only then is the notification dialog
 * considered. Results are written into fields of the home activity. Every UI change, including the
 * dialogs and the final refreshHome, is posted with runOnUiThread. The loop ends only after
 * requestStop sets the flag.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.util.Log;
import android.widget.ImageButton;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.errors.AppUtils;
import com.dalralia.android.common.errors.FonePage;
import com.dalralia.android.common.errors.HttpRequests;
import com.dalralia.android.common.errors.HttpStatusException;
import com.dalralia.android.common.errors.StringUtils;

import java.io.IOException;
import java.util.List;

import org.apache.http.util.EntityUtils;

final class UpdateCheckThread extends Thread {
    final HomeActivity activity;
    /**
     * Set by requestStop from another thread. volatile makes that write visible to the polling
     * loop.
     */
    private volatile boolean stopRequested;

    UpdateCheckThread(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without an ADL group the thread ends at once and makes no checks.
        if (AdlApp.getInstance().getAdlGroup() == null) return;

        while (!stopRequested) {
            try {
                // Allows at most one dialog per pass. The app update comes first, then the cache
                // update, then notifications.
                boolean showingDialog = false;
                if (AppUtils.isNetworkAvailable()) {
                    // Runs before the version checks, so the icon is updated even when an update
                    // dialog takes precedence.
                    boolean hasNotifications = checkNotifications();

                    String downloadVersion = fetchUrl(AdlApp.getInstance().getCache().getInfo("DalraliaAppVersion"), false);
                    if (downloadVersion != null && !downloadVersion.equals("")) {
                        // The reply is pipe-separated as version, URL and an optional message. For
                        // example, "2.1|URL|Fixes" sets the latest version to 2.1 and the message
                        // to Fixes. A reply with a single part is ignored.
                        final List parts = StringUtils.split(downloadVersion, "|", true);
                        if (parts.size() >= 2) {
                            activity.appUpdatedLatestVersion = (String) parts.get(0);
                            activity.appUpdatedUrl = (String) parts.get(1);
                            if (parts.size() >= 3) {
                                activity.appUpdatedMessage = (String) parts.get(2);
                            } else {
                                activity.appUpdatedMessage = "";
                            }

                            String appVersion = AdlApp.getInstance().getAppVersion();
                            String lastDialogVersion = AdlApp.getInstance().getPrefs().getString("dialogAppUpdatedLastShownVersion", "");
                            // A dialog is due only when the installed version differs from the
                            // latest one and no dialog has yet been recorded for that version. For
                            // example, installed 2.0, latest 2.1 and last shown "" gives a dialog;
                            // a last shown value of 2.1 gives none.
                            final boolean showDialog =
                                    (appVersion == null || !appVersion.equals(activity.appUpdatedLatestVersion))
                                    && (lastDialogVersion == null || !lastDialogVersion.equals(activity.appUpdatedLatestVersion));

                            if (showDialog) {
                                showingDialog = true;
                                activity.runOnUiThread(new ShowAppUpdateDialogRunnable(this));
                            }
                        }
                    }

                    if (!showingDialog) {
                        String url = AdlApp.getInstance().getCache().getInfo("DalraliaCacheUpdateCheckURL");
                        String muti = AdlApp.getInstance().getCache().getInfo("DalraliaMultipleAppSupport");
                        // Multi-app support is on for "1" or for "yes" in any case. Only then is
                        // the page name prefixed with the app name.
                        boolean multiAppSupport = muti != null && (muti.equals("1") || muti.equalsIgnoreCase("yes"));
                        downloadVersion = fetchUrl(url, multiAppSupport);
                        if (downloadVersion != null && !downloadVersion.equals("")) {
                            List parts = StringUtils.split(downloadVersion, "|", true);
                            if (parts.size() > 0) {
                                // The first part is the cache version and the optional second part
                                // is the message. The message is reset to "" so an old message is
                                // not kept.
                                activity.adlUpdatedLatestVersion = (String) parts.get(0);
                                activity.adlUpdatedMessage = "";
                                if (parts.size() >= 2) {
                                    activity.adlUpdatedMessage = (String) parts.get(1);
                                }

                                String currentDialogVersion = AdlApp.getInstance().getPrefs().getString("lastCacheFlush", "");
                                String lastDialogVersion = AdlApp.getInstance().getPrefs().getString("dialogAdlUpdatedLastShownVersion", "");

                                // This compares the latest cache version with the lastCacheFlush
                                // preference, in the same way the app check compares with the
                                // installed version.
                                final boolean showDialog =
                                        (currentDialogVersion == null || !currentDialogVersion.equals(activity.adlUpdatedLatestVersion))
                                         && (lastDialogVersion == null || !lastDialogVersion.equals(activity.adlUpdatedLatestVersion));
                                if (showDialog) {
                                    showingDialog = true;
                                    activity.runOnUiThread(new ShowCacheUpdateDialogRunnable(this));
                                }
                            } else {
                                Log.i(HomeActivity.logTag, "Cache flush check done");
                            }
                        } else {
                            Log.i(HomeActivity.logTag, "Cache flush check done");
                        }
                    }

                    // stopRequested is checked again because the fetches above may take long
                    // enough for a stop to arrive.
                    if (!showingDialog && hasNotifications && !stopRequested) {
                        activity.runOnUiThread(new ShowNotificationDialogRunnable(this));
                    }

                    // Posted after every pass made with the network available, whether or not any
                    // dialog was shown.
                    activity.runOnUiThread(new RefreshHomeRunnable(this));
                }
            } catch (Exception e) {
                // Any failure is only logged. The loop goes on and tries again after the sleep.
                Log.w(HomeActivity.logTag, "Error checking for updates", e);
            }

            try {
                // 5 × 60 × 1000 = 300000 ms, which is five minutes. requestStop alone does not
                // wake the thread, so a stop is noticed after the sleep. An interrupt ends the
                // sleep early and the flag is checked at once.
                Thread.sleep(5 * 60 * 1000);
            } catch (InterruptedException e) {
                // nothing
            }
        }
    }

    public final void requestStop() {
        stopRequested = true;
    }

    /**
     * Returns true when the notification page changed since it was last enquired. It also sets the
     * activity's hasNewNotifications from the last-viewed time. It returns false when the
     * notifications entry or the button is missing, or when the page returns 404. Any other HTTP
     * status is rethrown to the loop.
     */
    private boolean checkNotifications() throws IOException {
        String notificationPageName = AdlApp.getInstance().getAdlGroup().get("notifications");
        final ImageButton notificationsButton = (ImageButton) activity.findViewById(ViewIds.notificationButton);
        if (notificationPageName != null && notificationsButton != null) {
            boolean result;
            try {
                FonePage notificationPage = FonePage.fetch(getAccountName(), notificationPageName);
                // Both preference keys end with the page name, so each notification page keeps its
                // own timestamps.
                long notificationTime = AdlApp.getInstance().getPrefs().getLong("notificationslastviewed." + notificationPageName);
                long lastEnqueriedNotificationTime = AdlApp.getInstance().getPrefs().getLong("notificationslastenquired." + notificationPageName);
                activity.hasNewNotifications = (notificationTime < notificationPage.getLastModifiedTime().getTime());
                result = lastEnqueriedNotificationTime < notificationPage.getLastModifiedTime().getTime();
                activity.runOnUiThread(new NotificationIconUpdater(this, notificationsButton));
            } catch (HttpStatusException e) {
                if (e.getStatusCode() != 404) {
                    throw e;
                } else {
                    result = false;
                }
            }
            return result;
        } else {
            return false;
        }
    }

    private static String getAccountName() {
        // The account name from the cache info is preferred, with the stored account preference as
        // fallback.
        String accountName = AdlApp.getInstance().getCache().getInfo("DalraliaADLAccountName");
        if (accountName == null || accountName.equals("")) accountName = AdlApp.getInstance().getPrefs().getString("account", "");
        return accountName;
    }

    /**
     * Fetches text from an http or https URL directly. Any other value is treated as a page name
     * for the current account. Returns null for a null or empty url.
     */
    private static String fetchUrl(String url, boolean appendAppName) throws Exception {
        String result = null;
        if (url != null && !url.equals("")) {
            boolean http = url.startsWith("http:") || url.startsWith("https:");
            try {
                if (!http) {
                    String accountName = getAccountName();
                    // Page names that contain a slash are never prefixed. For example, "updates"
                    // with the app name "shop" becomes "shop_updates". When no app name can be
                    // found the name is left as it is.
                    if (appendAppName && url.indexOf('/') < 0) {
                        // prefix the page name with the app name
                        String appName = AdlApp.getInstance().getCache().getInfo("DalraliaADLAppName");
                        if (appName == null || appName.equals("")) {
                            appName = AdlApp.getInstance().getPrefs().getString("appname", "");
                        }
                        if (appName != null && !appName.equals("")) {
                            url = appName + "_" + url;
                        }
                    }
                    FonePage p = FonePage.fetch(accountName, url);
                    result = p.getContent();
                } else {
                    result = EntityUtils.toString(HttpRequests.fetchEntity(url));
                }
            } catch (HttpStatusException e) {
                // a missing page yields null
                if (e.getStatusCode() != 404) throw e;
            }
        }

        return result;
    }

}
