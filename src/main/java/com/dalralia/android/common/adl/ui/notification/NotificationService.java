/*
 * Polls one configured remote page and posts a single status-bar notification when the page
 * changed after both the user's last view and the last notification. scheduleCheck sets or cancels
 * an inexact repeating alarm that broadcasts to NotificationReceiver, and keeps the "started" and
 * "lastCheck" preferences that decide whether to reschedule. requestCheck takes a shared,
 * reference-counted partial wake lock and starts the service. onHandleIntent always releases that
 * lock, so each handled intent must be matched by one acquire. Settings come from the app
 * definition and the group applet, and a check is skipped when notifications are off or background
 * network use is unavailable.
 */
package com.dalralia.android.common.adl.ui.notification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.dalralia.android.common.ResourceIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.HomeActivity;
import com.dalralia.android.common.errors.AppUtils;
import com.dalralia.android.common.errors.FonePage;
import com.dalralia.android.common.feed.FeedItem;
import com.dalralia.android.common.feed.FeedResult;
import com.dalralia.android.common.feed.RssFeedHandler;

public class NotificationService extends IntentService {
    private static final String TAG = NotificationService.class.toString();

    /**
     * Shortest delay before the first alarm fires; it is also used when the next check is already
     * overdue.
     */
    private static final long START_GRACE_PERIOD_MILLIS = 15 * 1000;

    /**
     * Shared by requestCheck and onHandleIntent across threads, and created once, lazily, by
     * getWakeLock.
     */
    private static volatile PowerManager.WakeLock wakeLock = null;

    public NotificationService() {
        super("NotificationService");
        // If the process dies while an intent is being handled, the system delivers that intent
        // again.
        setIntentRedelivery(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A redelivered intent did not pass through requestCheck in this process, so the lock is
        // taken here to match the release in onHandleIntent's finally block.
        if ((flags & START_FLAG_REDELIVERY) != 0) {
            getWakeLock(getApplicationContext()).acquire();
        }
        super.onStartCommand(intent, flags, startId);
        return START_REDELIVER_INTENT;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The finally block releases the wake lock on every path, including the early returns
        // below.
        try {
            if (isEnabled()) {
                String account = AdlApp.getInstance().getAdlDefinition().get("fmaccount");
                Applet notificationsApplet = AdlApp.getInstance().getAdlGroup();
                // Without both an account and a group applet there is no page to check.
                if (account == null || notificationsApplet == null) {
                    return;
                }
                String notificationQuestSet = notificationsApplet.get("notifications");
                if (notificationQuestSet == null) {
                    return;
                }
                if (!AppUtils.isNetworkAvailable() || !AppUtils.isBackgroundDataAllowed()) {
                    Log.d(TAG, "Skipping notification check.  Network is unavailable.");
                    return;
                }

                try {
                    Log.d(TAG, "Checking for notifications");
                    FonePage notificationsPage = FonePage.fetch(account, notificationQuestSet);
                    // Recorded after every successful fetch, whether or not a notification
                    // follows; scheduleCheck uses it to detect a lost alarm.
                    AdlApp.getInstance().getPrefs().putLong("lastCheck", System.currentTimeMillis());
                    long lastTimeViewed = AdlApp.getInstance().getPrefs().getLong("notificationslastviewed." + notificationQuestSet);
                    long lastTimeNotified = AdlApp.getInstance().getPrefs().getLong("notificationslastnotified." + notificationQuestSet);
                    // Example: a page modified at 1000, viewed at 900 and notified at 1100 gives
                    // no notification, since this change was already announced.
                    if (lastTimeViewed < notificationsPage.getLastModifiedTime().getTime() &&
                        lastTimeNotified < notificationsPage.getLastModifiedTime().getTime()) 
                    {
                        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                        // The fixed id 1 replaces any earlier notification and is the same id that
                        // cancelNotification removes.
                        notificationManager.notify(1, buildNotification(notificationsPage));
                        AdlApp.getInstance().getPrefs().putLong("notificationslastnotified." + notificationQuestSet, System.currentTimeMillis());
                    }
                }
                catch (Exception e) {
                    // Fetch and parse errors are logged and not rethrown; the finally block still
                    // releases the lock.
                    Log.w(TAG, "Error checking notifications", e);
                }
            }
        }
        finally {
            getWakeLock(getApplicationContext()).release();
        }
    }

    public static void scheduleCheck(Context context) {
        AlarmManager alarmService = (AlarmManager)context.getSystemService(ALARM_SERVICE);
        // The same receiver intent and request code 0 on every call make both cancel and a new
        // schedule act on the same pending alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, new Intent(context, NotificationReceiver.class), 0);
        long checkIntervalMillis = getCheckIntervalMillis();
        // A zero or negative interval from the interval property also stops the alarm.
        if (!NotificationService.isEnabled() ||
            !AppUtils.isNetworkAvailable() || 
            !AppUtils.isBackgroundDataAllowed() || 
            checkIntervalMillis <= 0)
        {
            Log.d(TAG, "Stopping notification alarm");
            alarmService.cancel(pendingIntent);
            AdlApp.getInstance().getPrefs().putBoolean("started", false);
        }
        else { 
            long lastCheck = AdlApp.getInstance().getPrefs().getLong("lastCheck");
            // Schedules when the alarm is not marked started (first use or after a stop) or when
            // no check was recorded for two intervals, treating the alarm as lost.
            if (!AdlApp.getInstance().getPrefs().getBoolean("started") || 
                (2 * checkIntervalMillis) + lastCheck < System.currentTimeMillis())
            {
                // Delay until one interval after the last check, clamped between the grace period
                // and one interval. Example: with a 30-minute interval, a last check 10 minutes
                // ago gives 20 minutes, and a last check 40 minutes ago gives 15 seconds.
                long untilNextCheck = lastCheck + checkIntervalMillis - System.currentTimeMillis();
                if (untilNextCheck < START_GRACE_PERIOD_MILLIS) {
                    untilNextCheck = START_GRACE_PERIOD_MILLIS;
                }
                else if (untilNextCheck > checkIntervalMillis) {
                    untilNextCheck = checkIntervalMillis;
                }
                Log.d(TAG, "Scheduling notification alarm");
                // ELAPSED_REALTIME_WAKEUP counts from boot, so the delay is added to
                // elapsedRealtime rather than the wall clock, and the alarm wakes the device.
                alarmService.setInexactRepeating(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP, 
                        SystemClock.elapsedRealtime() + untilNextCheck, 
                        checkIntervalMillis, pendingIntent);
                AdlApp.getInstance().getPrefs().putBoolean("started", true);
            }
        }
    }

    /**
     * Clearing the flag makes the next scheduleCheck set the alarm again, even if checks look
     * recent.
     */
    public static void markStopped() {
        AdlApp.getInstance().getPrefs().putBoolean("started", false);
    }

    public static void requestCheck(Context context) {
        Intent intent = new Intent(context, NotificationService.class);
        // Taken before startService so the device stays awake until onHandleIntent releases it;
        // the application context keeps the lock independent of the caller.
        PowerManager.WakeLock wl = getWakeLock(context.getApplicationContext());
        wl.acquire();
        context.startService(intent);
    }

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    private Notification buildNotification(FonePage page) {
        String content = page.getContent();
        boolean isRSSFeed = false;
        // Only the text between the first "<!--" and the last "-->" is checked for an RSS or Atom
        // root; adding 4 skips past the opening marker.
        int start = content.indexOf("<!--");
        int end = content.lastIndexOf("-->");
        if (start >= 0 && end >= 0) {
            start += 4;
            content = content.substring(start, end).trim();
            isRSSFeed = content.indexOf("<rss") >= 0 || content.indexOf("<feed") >= 0;
        }
        // These default texts are used unless the feed parses and has at least one item.
        String messageTitle = getPackageManager().getApplicationLabel(getApplicationInfo()) + ": New notifications available.";
        String messageBody = "Click to view latest notifications.";
        if (isRSSFeed) {
            try {
                FeedResult feedResult = RssFeedHandler.parse(content);
                if (feedResult.getItems().length > 0) {
                    FeedItem item = feedResult.getItems()[0];
                    messageTitle = item.getName();
                    messageBody = item.getDescription();
                }
            }
            catch (Exception e) {
                Log.w(TAG, "Error parsing Nofification RSS feed", e);
            }
        }
        long currentTime = System.currentTimeMillis();
        Notification notification = new Notification(ResourceIds.notificationIcon, messageTitle, currentTime);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent clickIntent = new Intent(this, AdlApp.getInstance().getActivityClass(HomeActivity.class));
        // A service is not an activity, so the activity it starts must open in a new task.
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.putExtra("fromNotification", "1");
        // FLAG_UPDATE_CURRENT puts this intent's extras into any existing pending intent with the
        // same request code.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(this, messageTitle, messageBody, contentIntent);
        notification.defaults = Notification.DEFAULT_ALL;
        return notification;
    }

    /**
     * Each step is null-checked, so this returns false instead of failing before app data is
     * available.
     */
    private static boolean isEnabled() {
        return AdlApp.getInstance() != null &&
               AdlApp.getInstance().getAppDataUnchecked() != null &&
               AdlApp.getInstance().getAppDataUnchecked().isNotificationsEnabled();
    }

    private static long getCheckIntervalMillis() {
        int checkIntervalMinutes = 30;
        if (isEnabled()) {
            String checkIntervalStr = AdlApp.getInstance().getAdlDefinition().get("androidNotificationCheckInterval");
            if (checkIntervalStr != null) {
                try {
                    checkIntervalMinutes = Integer.parseInt(checkIntervalStr);
                }
                catch (NumberFormatException e) {
                    Log.w(TAG, "Value of ADL property androidNotificationCheckInterval "
                            + "is not a number: " + checkIntervalStr);
                }
            }
        }
        // Converts minutes to milliseconds as a long to avoid int overflow; an unset or
        // non-numeric value gives 30 minutes, which is 1,800,000 ms.
        return checkIntervalMinutes * 60000L;
    }

    /**
     * Synchronized so concurrent first calls create only one lock; reference counting means each
     * acquire needs its own release.
     */
    private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager)context.getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.setReferenceCounted(true);
        }
        return wakeLock;
    }
}
