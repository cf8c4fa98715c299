/*
 * Starts home against the stub server and checks both ends of the user-data exchange. On the app
 * side, the loaded contact's name, roles and properties are held by UserDataManager. On the server
 * side, the properties file under contacts/demo/<mobile> in the stub's data holds keys prefixed
 * with demo/.
 */
package com.dalralia.android.common.adl.ui;

import static com.dalralia.android.common.adl.ui.init.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralia.android.common.StubServerRule;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's contact loads at start, and the start-up stats reach the server. */
@RunWith(RobolectricTestRunner.class)
public class UserDataManagerTest {
  @Rule
  public final StubServerRule stub = new StubServerRule();

  /**
   * Reads the contact straight from this run's fresh data copy, so it reflects only what this
   * start wrote.
   */
  private Properties contact(String mobile) throws IOException {
    Properties p = new Properties();
    try (FileInputStream in = new FileInputStream(new File(stub.server().dataDir(), "contacts/demo/" + mobile + ".properties"))) {
      p.load(in);
    }
    return p;
  }

  @Test
  public void theContactLoadsAndTheStatsPostReachesTheServer() throws IOException {
    prefs("account", "demo", "appname", "demo", "mobile", "5550100", "lic.acl", "gold");
    startHome();
    UserDataManager user = AdlApp.getInstance().getUserData();
    assertEquals("Demo User", user.getUserName());
    assertTrue(user.hasRole("member"));
    assertEquals("Demo", user.getProperty("nickname"));

    Properties saved = contact("5550100");
    // A stored contact is at 2 after one start, while a newly registered one is at 1 (below).
    assertEquals("2", saved.getProperty("demo/accessCount"));
    assertEquals("Demo", saved.getProperty("demo/nickname"));
    assertEquals("1.0", saved.getProperty("demo/version"));
    assertTrue(saved.getProperty("demo/deviceOs").startsWith("android"));
    assertTrue(saved.getProperty("demo/deviceType").startsWith("android"));
    // The timestamp is digits, a dot, then exactly three digits.
    assertTrue(saved.getProperty("demo/timestamp").matches("\\d+\\.\\d{3}"));
    // The lic.acl pref set before start is copied into the contact.
    assertEquals("gold", saved.getProperty("demo/lic.acl"));
  }

  @Test
  public void aNewUserIsRegisteredUnderAGeneratedMobile() throws IOException {
    // With no mobile pref, start-up makes up a number and keeps it in the prefs.
    prefs("account", "demo", "appname", "demo");
    startHome();
    String mobile = AdlApp.getInstance().getPrefs().getString("mobile", "");
    // A 1 followed by ten digits, eleven digits in all.
    assertTrue(mobile, mobile.matches("1\\d{10}"));
    Properties saved = contact(mobile);
    assertEquals("1", saved.getProperty("demo/accessCount"));
    assertEquals(mobile, saved.getProperty("demo/mobile"));
    // The new contact's campaigns list names the account.
    assertTrue(saved.getProperty("campaigns").contains("demo"));
  }
}
