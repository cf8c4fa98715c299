package com.dalralia.android.common.adl.ui.notification;

import static com.dalralia.android.common.adl.ui.init.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.HomeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The background check: start-up schedules the alarm, the alarm's broadcast reaches
 * NotificationReceiver, which starts NotificationService, which posts notification 1.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
  @Rule
  public final StubServerRule stub = new StubServerRule();

  private AdlApp app;

  @Before
  public void setUp() {
    app = AdlApp.getInstance();
    // Android 4+ always allows background data; Robolectric's default is false.
    connectivity().setBackgroundDataSetting(true);
    prefs("account", "demo", "appname", "demo");
  }

  private org.robolectric.shadows.ShadowConnectivityManager connectivity() {
    return shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
  }

  private ShadowAlarmManager alarms() {
    return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
  }

  private ShadowNotificationManager notifications() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
  }

  /** Fires the scheduled alarm and runs the check of the service the receiver starts. */
  private void fireAlarm() {
    ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
    assertNotNull("no alarm scheduled", alarm);
    alarms().fireAlarm(alarm);
    Intent[] started = new Intent[1];
    waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
    assertEquals(NotificationService.class.getName(), started[0].getComponent().getClassName());
    // what the IntentService's worker thread runs for that start
    Robolectric.buildService(NotificationService.class, started[0]).create().get().onHandleIntent(started[0]);
  }

  @Test
  public void startUpSchedulesTheAlarmAndItsCheckPostsTheNotification() {
    // home makes the applet with the notifications page current
    open(startHome());
    ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
    assertNotNull(alarm);
    assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
    assertEquals(30 * 60 * 1000L, alarm.interval);
    assertEquals(NotificationReceiver.class.getName(),
        shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

    fireAlarm();
    Notification notification = notifications().getNotification(1);
    assertNotNull(notification);
    // the first item of the feed in the page's comment
    assertEquals("Welcome to the demo app", shadowOf(notification).getContentTitle().toString());
    assertEquals("Every screen of the demo app is served by the stub server.",
        shadowOf(notification).getContentText().toString());
    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
    assertEquals("1", tap.getStringExtra("fromNotification"));
    assertTrue(app.getPrefs().getLong("notificationslastnotified.notifications") > 0);
  }

  /** Only a page newer than both the last notification and the last view is notified. */
  @Test
  public void aNotifiedOrViewedPageIsNotNotifiedAgain() {
    open(startHome());
    fireAlarm();
    assertEquals(1, notifications().size());
    ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);

    fireAlarm();
    assertNull("already notified", notifications().getNotification(1));

    app.getPrefs().putLong("notificationslastnotified.notifications", 0);
    app.getPrefs().putLong("notificationslastviewed.notifications", System.currentTimeMillis());
    fireAlarm();
    assertNull("already viewed", notifications().getNotification(1));

    app.getPrefs().putLong("notificationslastviewed.notifications", 0);
    fireAlarm();
    assertNotNull(notifications().getNotification(1));
  }

  /**
   * Offline, or with no interval, the alarm is cancelled; back online it is scheduled again. The
   * ADL's androidNotificationCheckInterval sets the interval in minutes.
   */
  @Test
  public void offlineOrDisabledChecksCancelTheAlarmUntilTheyAreBack() {
    String adl = readData(stub.server().dataDir(), "adl/demo/demo.xml");
    writeData(stub.server().dataDir(), "adl/demo/demo.xml",
        adl.replace("<app adl=\"1\"", "<app adl=\"1\" androidNotificationCheckInterval=\"5\""));
    open(startHome());
    assertEquals(5 * 60 * 1000L, alarms().peekNextScheduledAlarm().interval);
    // a recent check: only the cleared "started" flag can schedule the alarm again
    fireAlarm();

    android.net.NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
        .getActiveNetworkInfo();
    connectivity().setActiveNetworkInfo(null);
    NotificationService.scheduleCheck(app);
    assertEquals(0, alarms().getScheduledAlarms().size());

    connectivity().setActiveNetworkInfo(online);
    NotificationService.scheduleCheck(app);
    assertEquals(1, alarms().getScheduledAlarms().size());

    writeData(stub.server().dataDir(), "adl/demo/demo.xml",
        adl.replace("<app adl=\"1\"", "<app adl=\"1\" androidNotificationCheckInterval=\"0\""));
    writeData(stub.server().dataDir(), "fonepages/demo/demo_cacheinfo.txt", "2|Second edition");
    startHome();
    assertEquals(0, alarms().getScheduledAlarms().size());
  }

}
