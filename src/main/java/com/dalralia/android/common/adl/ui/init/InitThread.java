/*
 * Runs the app's start-up checks as a state machine on a background thread: each pass of the loop
 * in run handles the current background operation (2001–2009) and stores the next one, until a UI
 * operation (1001–1005) or an exception stops it. From init it goes through the cache update, app
 * version check and auth check; when the auth type is "none" it continues through user init,
 * credential check, test ADL check, license validation and post-init stats to home, and other
 * outcomes branch to the account, update, credentials or license screens. Flags such as flush and
 * offline and the update details live in fields shared by these steps. A poller waits on
 * isFinished, then reads getOperation or getError, and launchUiOperation maps the final UI
 * operation to a screen.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.dalralia.android.common.adl.AdlField;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.AdlManager;
import com.dalralia.android.common.adl.ui.UserDataManager;
import com.dalralia.android.common.adl.ui.activity.HomeActivity;
import com.dalralia.android.common.adl.ui.notification.NotificationService;
import com.dalralia.android.common.errors.AppUtils;
import com.dalralia.android.common.errors.FonePage;
import com.dalralia.android.common.errors.HttpRequests;
import com.dalralia.android.common.errors.HttpStatusException;
import com.dalralia.android.common.errors.NoNetworkException;
import com.dalralia.android.common.errors.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

/**
 * Thread that runs the background steps of the init state machine. Background
 * operations are numbered from 2000 to 2999; any other operation ends the
 * loop and is left for {@link #launchUiOperation(Activity, int)}.
 */
public class InitThread extends Thread {
  /**
   * Shared with PostInitTask, which logs its failures under this tag.
   */
  static final String TAG = InitThread.class.getName();

  /**
   * UI operations: each of these ends the background loop and is mapped to an activity by
   * launchUiOperation.
   */
  private static final int UI_EDIT_ACCOUNT = 1001;
  private static final int UI_UPDATE_APP = 1002;
  private static final int UI_EDIT_CREDENTIALS = 1003;
  private static final int UI_EDIT_LICENSE = 1004;
  private static final int UI_HOME = 1005;

  /**
   * Background operations, all inside the 2000–2999 range that keeps the loop in run going.
   */
  private static final int INIT_INIT = 2001;
  private static final int INIT_UPDATE_CACHE = 2002;
  private static final int INIT_CHECK_APP_VERSION = 2003;
  private static final int INIT_CHECK_AUTH = 2004;
  private static final int INIT_INIT_USER = 2005;
  private static final int INIT_CHECK_CREDENTIALS = 2006;
  private static final int INIT_CHECK_TEST_ADL = 2007;
  private static final int INIT_VALIDATE_LICENSE = 2008;
  private static final int INIT_POST_INIT_TASK = 2009;

  /**
   * Set to true by the user init, cache update and test ADL steps once data must be rebuilt;
   * nothing in this class sets it back to false, and it is passed on as the flush extra.
   */
  private boolean flush;
  /**
   * Current state; after a failure it still holds the operation that threw, because each step
   * assigns it only after the step returns.
   */
  private int operation;
  /**
   * These three are filled by checkAppVersion and sent as extras when the update screen is
   * launched.
   */
  private String latestVersion;
  private String appUpdateUrl;
  private String appUpdateMessage;
  /**
   * True when no network was found at the start of the run or the cache flush check hit an
   * IOException; post-init stats are skipped while it is set.
   */
  private boolean offline;
  /**
   * Set when the stored credentials no longer match the user data, and sent as an extra to the
   * credentials screen.
   */
  private boolean authenticationFailed;
  /**
   * Holds the exception that stopped the loop, or null after a normal end.
   */
  private Exception error;
  /**
   * Set at the very end of run, whether the loop ended normally or by an exception, and exposed to
   * the poller through isFinished.
   */
  private boolean finished;

  public InitThread(int operation, boolean flush) {
    this.operation = operation;
    this.flush = flush;
  }

  @Override
  public void run() {
    // Result fields are cleared first, so a run does not report an earlier error or credential
    // failure.
    finished = false;
    authenticationFailed = false;
    error = null;
    try {
      // Checked once per run; checkCacheFlush may switch it on later, but nothing switches it off.
      offline = !AppUtils.isNetworkAvailable();

      // Each pass runs one background step and replaces operation with that step's result; a
      // result below 2000 or at 3000 or above ends the loop.
      while (operation >= 2000 && operation < 3000) {
        final int currentOperation = operation;
        Log.d(TAG, "INIT: Start background op: " + currentOperation);
        switch (operation) {
        case INIT_INIT:
          AdlApp adlApp = AdlApp.getInstance();
          String account = adlApp.getCache().getInfo("DalraliaADLAccountName");
          if (account == null || account.equals("")) {
            account = adlApp.getPrefs().getString("account", "");
          }
          // An account name missing from both the cache and the prefs, or app data not yet
          // started, sends the user to the account screen before any other step runs.
          operation = account == null
              || account.equals("")
              || !AdlApp.getInstance().getAppDataUnchecked().isStarted() ? UI_EDIT_ACCOUNT
              : INIT_UPDATE_CACHE;
          break;
        case INIT_UPDATE_CACHE:
          operation = updateCache();
          break;
        case INIT_CHECK_APP_VERSION:
          operation = checkAppVersion();
          break;
        case INIT_CHECK_AUTH:
          // Credentials are only needed when authentication is not "none".
          operation = AdlApp.getInstance().getAdlDefinition().getAuthType()
              .equals("none") ? INIT_INIT_USER
              : UI_EDIT_CREDENTIALS;
          break;
        case INIT_INIT_USER:
          adlApp = AdlApp.getInstance();
          UserDataManager userData = adlApp.getUserDataUnchecked();
          // The saved user is restored first; a flush or an uninitialized user then forces a full
          // initialize, and flush is set so later steps and the next screen rebuild as well.
          userData.restoreSavedUser(adlApp);
          if (flush || !userData.isInitialized()) {
            // Always initialize the user if a flush.
            userData.initialize(adlApp);
            flush = true;
          }
          operation = INIT_CHECK_CREDENTIALS;
          break;
        case INIT_CHECK_CREDENTIALS:
          adlApp = AdlApp.getInstance();
          if (!checkCredentials(adlApp)) {
            // Credentials have changed
            authenticationFailed = true;
            operation = UI_EDIT_CREDENTIALS;
          } else {
            authenticationFailed = false;
            operation = INIT_CHECK_TEST_ADL;
          }
          break;
        case INIT_CHECK_TEST_ADL:
          operation = checkTestAdl();
          break;
        // Validates with a null key; a false result sends the user to the license screen instead
        // of post-init and home.
        case INIT_VALIDATE_LICENSE:
          boolean licenseSuccess = AdlApp.getInstance()
              .validateLicense(null);
          operation = licenseSuccess ? INIT_POST_INIT_TASK
              : UI_EDIT_LICENSE;
          break;
        case INIT_POST_INIT_TASK:
          if (!offline) {
            // run is called directly, so the stats are sent on this thread before the loop moves
            // on to UI_HOME; offline skips them.
            new PostInitTask(this).run();
          }
          operation = UI_HOME;
          break;
        // Reached only for a value in 2000–2999 that has no case, such as 2000 or 2010; the
        // exception ends the loop through the catch below.
        default:
          throw new IllegalArgumentException(
              "Unknown background operation type: " + operation);
        }
        Log.d(TAG, "INIT: End background op: " + currentOperation);
      }
    } catch (Exception exception) {
      // Any step's exception stops the loop here; operation still names the step that failed and
      // error holds the cause for the poller.
      Log.e(TAG, "INIT: Error while performing op: " + operation, exception);
      error = exception;
    }
    finished = true;
  }

  public final int getOperation() {
    return operation;
  }

  public final boolean isFinished() {
    return finished;
  }

  public final Exception getError() {
    return error;
  }

  /**
   * Maps the operation argument, not the field, to an activity class through getActivityClass,
   * adds that screen's extras from this thread's fields, starts it and finishes the calling
   * activity; a background or unknown value throws IllegalArgumentException before any activity is
   * started.
   */
  public final void launchUiOperation(Activity activity, int operation) {
    Log.d(TAG, "INIT: perfoming UI operation: " + operation);
    Intent intent;
    switch (operation) {
    case UI_EDIT_ACCOUNT:
      intent = new Intent(activity,
          AdlApp.getInstance().getActivityClass(EditAccountActivity.class));
      break;
    case UI_EDIT_CREDENTIALS:
      intent = new Intent(activity, AdlApp.getInstance().getActivityClass(
          EditCredentialsActivity.class));
      intent.putExtra("authenticationFailed", authenticationFailed);
      break;
    case UI_EDIT_LICENSE:
      intent = new Intent(activity,
          AdlApp.getInstance().getActivityClass(EditLicenseActivity.class));
      break;
    case UI_HOME:
      intent = new Intent(activity,
          AdlApp.getInstance().getActivityClass(HomeActivity.class));
      break;
    case UI_UPDATE_APP:
      intent = new Intent(activity, AdlApp.getInstance().getActivityClass(
          UpdateAppActivity.class));
      intent.putExtra("latestVersion", latestVersion);
      intent.putExtra("appUpdateUrl", appUpdateUrl);
      intent.putExtra("appUpdateMessage", appUpdateMessage);
      break;
    default:
      throw new IllegalArgumentException("Unknown UI operation type: "
          + operation);
    }
    // Every screen gets fromInit and the current flush flag, so a flush decided during init is
    // carried to the next screen.
    intent.putExtra("fromInit", true);
    intent.putExtra("flush", flush);
    activity.startActivity(intent);
    activity.finish();
  }

  /**
   * Initializes app data offline, then fully when flushing or not yet initialized, then clears and
   * rebuilds all data when a flush is due; it returns the version-check step, or INIT_INIT when a
   * failure happens before the app data has started.
   */
  private int updateCache() throws IOException, ParserConfigurationException,
      SAXException {
    // Do background init steps here: These can take a long time.
    // 1. Initialize the app data.
    // 2. Check for cache flush
    try {
      AdlApp adlApp = AdlApp.getInstance();
      AdlManager appData = adlApp.getAppDataUnchecked();
      // Unconditionally initialize the app data offline:
      appData.initializeOffline(adlApp);

      // Always initialize the app data if a flush.
      boolean initialized = false;
      // Example: flush false and data not initialized, so initialize runs and sets flush; doFlush
      // is then true, clearAllData runs, and saveData writes back the data loaded by initialize.
      if (flush || !appData.isInitialized()) {
        appData.initialize(adlApp);
        initialized = true;
        flush = true; // also flush app stuff
      }

      // Check for cache flush.
      boolean doFlush = flush;
      // The compound assignment always calls checkCacheFlush, even when flush is already true, so
      // the server flush marker is read and stored on every online run.
      doFlush |= checkCacheFlush();
      if (doFlush) {
        AdlApp.getInstance().clearAllData();
        flush = true;
        // When initialize ran in this call, its data is saved back after the clear; otherwise the
        // cleared data has to be loaded again.
        if (initialized) {
          appData.saveData(adlApp);
        } else {
          // The data has been flushed, so it has to be initialized again.
          appData.initialize(adlApp);
        }
      }

      NotificationService.scheduleCheck(adlApp);

      return INIT_CHECK_APP_VERSION;
    } catch (Exception exception) {
      // A failure before the app data has started falls back to INIT_INIT, which then routes to
      // the account screen because isStarted is still false; once started, the error is rethrown
      // and ends the run.
      if (AdlApp.getInstance().getAppDataUnchecked().isStarted() == false) {
        return INIT_INIT;
      } else {
        throw exception;
      }
    }
  }

  /**
   * Reads the version info from the URL in the DalraliaAppVersion cache entry, or from a page of
   * the account when that value has no http: or https: prefix; returns UI_UPDATE_APP when the
   * published version differs from the installed one, else INIT_CHECK_AUTH.
   */
  private int checkAppVersion() throws IOException,
      ParserConfigurationException, SAXException {
    final String appVersionUrl = AdlApp.getInstance().getCache()
        .getInfo("DalraliaAppVersion");
    // Get the latest app version, update URL and message.
    if (null != appVersionUrl && !appVersionUrl.equals("")) {
      try {
        String appVersion;
        if (appVersionUrl.startsWith("http:")
            || appVersionUrl.startsWith("https:")) {
          appVersion = EntityUtils.toString(HttpRequests
              .fetchEntity(appVersionUrl));
        } else {
          String account = AdlApp.getInstance().getCache()
              .getInfo("DalraliaADLAccountName");
          if (account == null || account.equals("")) {
            account = AdlApp.getInstance().getPrefs()
                .getString("account", "");
          }
          appVersion = FonePage.fetch(account, appVersionUrl).getContent();
        }
        // The content is split on "|": for "2.1|u|Please update", latestVersion is "2.1",
        // appUpdateUrl is "u" and the message is "Please update"; with two parts the message is
        // empty, and with fewer nothing is set.
        final List<String> versionInfo = StringUtils.split(
            appVersion, "|", true);
        if (versionInfo.size() >= 2) {
          latestVersion = versionInfo.get(0);
          appUpdateUrl = versionInfo.get(1);
          if (versionInfo.size() >= 3) {
            appUpdateMessage = versionInfo.get(2);
          } else {
            appUpdateMessage = "";
          }
          // The latest version is stored before the comparison, whether or not an update is
          // offered.
          AdlApp.getInstance().getPrefs()
              .putString("dialogAppUpdatedLastShownVersion", latestVersion);
          // Any difference counts, by string equality: a published "2.1" or "1.9" against an
          // installed "2.0" both lead to the update screen.
          if (!AdlApp.getInstance().getAppVersion().equals(latestVersion)) {
            return UI_UPDATE_APP;
          }
        }
      } catch (NoNetworkException exception) {
        // Ignore when app version URL is unreachable
      } catch (HttpStatusException exception) {
        // A 404 is ignored like a missing network; any other status ends the run through the catch
        // in run.
        if (exception.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
          // Ignore when app version URL can't be found
        } else {
          throw exception;
        }
      }
    }
    return INIT_CHECK_AUTH;
  }

  /**
   * Compares the test ADL named by the user data "adl" property with the copy saved in prefs; a
   * change saves the new copy, sets flush and goes back to the cache update, so a later pass that
   * fetches the same content moves on to license validation.
   */
  private int checkTestAdl() {
    final AdlApp adlApp = AdlApp.getInstance();
    String account = AdlApp.getInstance().getCache()
        .getInfo("DalraliaADLAccountName");
    if (account == null || account.equals("")) {
      account = AdlApp.getInstance().getPrefs()
          .getString("account", "");
    }
    String testADL = (String) adlApp.getUserData().getProperties()
        .get("adl");
    String testADLXml = null;
    if (null != testADL && !testADL.equals("")) {
      try {
        if (testADL.startsWith("http:") || testADL.startsWith("https:")) {
          final HttpEntity entity = HttpRequests.fetchEntity(testADL);
          testADLXml = EntityUtils.toString(entity);
        } else {
          String testAdlAccount = AdlApp.getInstance().getCache()
              .getInfo("DalraliaADLAccountName");
          if (testAdlAccount == null || testAdlAccount.equals("")) {
            testAdlAccount = AdlApp.getInstance().getPrefs()
                .getString("account", "");
          }
          testADLXml = FonePage.fetch(testAdlAccount, testADL).getContent();
          // The test ADL may be wrapped in an XML comment.
          int start = testADLXml.indexOf("<!--");
          int end = testADLXml.lastIndexOf("-->");
          if (start >= 0 && end >= 0) {
            // For "<!-- <adl/> -->" the text between the markers, "<adl/>" after trimming, is
            // kept; the 4 skips the length of the opening marker.
            testADLXml = testADLXml.substring(start + 4, end).trim();
          }
        }
      } catch (Exception exception) {
        // Any fetch error leaves testADLXml null, and that null is what gets compared with the
        // stored copy.
        Log.w(TAG, "Unable to read test ADL with URL " + testADL);
      }
    }
    if (StringUtils.equalsNullSafe(testADLXml, adlApp.getPrefs().getString(
        "testAdlXml", null))) {
      return INIT_VALIDATE_LICENSE;
    } else {
      // Setting flush makes the following cache update clear and rebuild the app data with the new
      // test ADL.
      adlApp.getPrefs().putString("testAdlXml", testADLXml);
      flush = true;
      return INIT_UPDATE_CACHE;
    }
  }

  /**
   * Check to see if the cache needs to be flushed.
   * 
   * @return true if the cache needs to be flushed
   */
  private boolean checkCacheFlush() throws ParserConfigurationException,
      SAXException {
    // No network request is made when offline is already set, and no flush is reported.
    boolean doFlush = false;
    if (!offline) {
      try {
        doFlush = fetchCacheFlushNeeded();
      } catch (IOException exception) {
        Log.w(TAG, "Error reading cache-update url from network", exception);
        // The IOException is logged and turns offline on, so later steps such as post-init stats
        // are skipped rather than failing the run; parser errors still propagate.
        offline = true;
      }
    }
    return doFlush;
  }

  /**
   * Reads the cache-update marker named by DalraliaCacheUpdateCheckURL and reports true when the
   * first "|" field differs from the lastCacheFlush pref; no URL, a 404 or empty content mean no
   * flush.
   */
  private static boolean fetchCacheFlushNeeded() throws IOException,
      ParserConfigurationException, SAXException {
    Log.i(TAG, "Checking for cache flush");
    String cacheUpdateCheckURL = AdlApp.getInstance().getCache()
        .getInfo("DalraliaCacheUpdateCheckURL");
    if (cacheUpdateCheckURL == null) {
      return false;
    }

    // If it starts with http, read the raw content. Otherwise, get the content
    // from a FonePage.
    String updateInfo;
    try {

      // Any value starting with "http" is fetched directly, a looser test than the "http:" and
      // "https:" checks in the other steps.
      if (cacheUpdateCheckURL.startsWith("http")) {
        final HttpEntity entity = HttpRequests.fetchEntity(cacheUpdateCheckURL);
        updateInfo = EntityUtils.toString(entity);
      } else {
        String account = AdlApp.getInstance().getCache()
            .getInfo("DalraliaADLAccountName");
        if (account == null || account.equals("")) {
          account = AdlApp.getInstance().getPrefs()
              .getString("account", "");
        }
        // Prepend app name if this account supports multiple apps.
        String multi = AdlApp.getInstance().getCache()
            .getInfo("DalraliaMultipleAppSupport");
        // With multi-app support set to "1" or "yes" and a bare name without '/', a non-empty app
        // name is prefixed: "cacheupdate" with app "news" becomes "news_cacheupdate".
        if ((multi != null)
            && ((multi.equals("1") || multi.equalsIgnoreCase("yes")) && cacheUpdateCheckURL
                .indexOf('/') < 0)) {
          String appName = AdlApp.getInstance().getCache()
              .getInfo("DalraliaADLAppName");
          if (appName == null || appName.equals("")) {
            appName = AdlApp.getInstance().getPrefs()
                .getString("appname", "");
          }
          if (appName != null && !appName.equals("")) {
            // Only prepend if nonempty.
            cacheUpdateCheckURL = appName + "_" + cacheUpdateCheckURL;
          }
        }
        final FonePage cacheUpdateCheckPage = FonePage.fetch(account,
            cacheUpdateCheckURL);
        updateInfo = cacheUpdateCheckPage.getContent();
      }
    } catch (HttpStatusException exception) {
      // A 404 means there is no marker, so there is no flush; other HTTP errors propagate.
      if (exception.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
        // Ignore when cache URL can't be found
        updateInfo = null;
      } else {
        throw exception;
      }
    }
    boolean doFlush = false;
    if (null != updateInfo && !updateInfo.equals("")) {
      final List<String> updateItems = StringUtils.split(updateInfo, "|",
          true);
      if (0 < updateItems.size()) {
        final String latestFlushDate = updateItems.get(0);
        // Flush the cache if the latest version doesn't match what we have.
        final String lastCacheFlush = AdlApp.getInstance().getPrefs()
            .getString("lastCacheFlush", "");
        // For content "v7|extra" the marker is "v7"; it is saved at once, so a later run that
        // reads the same marker does not flush again.
        if (null == lastCacheFlush || !lastCacheFlush.equals(latestFlushDate)) {
          Log.i(TAG, "Flushing cache");
          AdlApp.getInstance().getPrefs()
              .putString("lastCacheFlush", latestFlushDate);
          doFlush = true;
        }
      }
    }
    Log.i(TAG, "Cache flush check done");
    return doFlush;
  }

  /**
   * Checks whether the credentials loaded from preferences match those that are
   * stored in the user data. When they differ, this method returns false.
   * 
   * @param adlApp
   *          The app.
   * @return true if the credentials in preferences match those in the user
   *         data.
   */
  private static boolean checkCredentials(AdlApp adlApp) {
    // For "dalralia" auth, each login input saved in prefs is compared with the user data property
    // of the same name: password fields as sha256Hex of mobile plus password, case-insensitively,
    // and other fields exactly. "none" and "native" always pass, and any other type throws.
    final String authType = adlApp.getAdlDefinition().getAuthType();
    // If authentication is none, return true. We don't care what the
    // credentials are.
    if (authType.equals("none")) {
      return true;
    } else if (authType.equals("dalralia")) {
      // Check all the account fields:
      for (AdlField field : (List<AdlField>) adlApp.getAdlDefinition()
          .getLoginInputs()) {
        String fieldValue = adlApp.getPrefs()
            .getString(field.getName(), "");
        boolean hashPassword = false;
        if (field.getType().equals("password")) {
          final String mobile = adlApp.getPrefs()
              .getString("mobile", "");
          fieldValue = StringUtils
              .sha256Hex(mobile + fieldValue);
          hashPassword = true;
        }
        // Skip fields that are neither required nor filled in, and the
        // account, appname and mobile fields.
        if ((field.isRequired() || ((fieldValue != null) && (!fieldValue
            .equals("")))) && !field.getName().equals("account")
            && !field.getName().equals("appname")
            && !field.getName().equals("mobile")) {
          final String propertyValue = adlApp.getUserData()
              .getProperty(field.getName());
          // A null on only one side, or different text, is a mismatch; both sides null match.
          final boolean valuesAreDifferent = (fieldValue == null && propertyValue != null)
              || (fieldValue != null && propertyValue == null)
              || (fieldValue != null && ((hashPassword && !fieldValue
                  .equalsIgnoreCase(propertyValue)) || (!hashPassword && !fieldValue
                  .equals(propertyValue))));
          if (valuesAreDifferent) {
            return false;
          }
        }
      }
      // Every checked field matched, which includes the case of no login inputs.
      return true;
    } else if (authType.equals("native")) {
      // Native authentication needs no credential check here.
      return true;
    } else {
      // Unknown authentication method - this should never happen.
      throw new IllegalStateException("Unknown authentication type: "
          + adlApp.getAdlDefinition().getAuthType());
    }
  }

  /**
   * Sends the user stats when the ADL names a stats account and app.
   */
  static void updateStats() {
    // Fills the map returned by getProperties with license prefs, a timestamp, the access count,
    // the app version and device details, then sends it through updateProperties; nothing happens
    // unless both the fmaccount and fmapp attributes are set.
    String statsAccount = AdlApp.getInstance().getAdlDefinition()
        .getAttribute("fmaccount");
    String statsApp = AdlApp.getInstance().getAdlDefinition()
        .getAttribute("fmapp");
    if (statsAccount != null && statsApp != null) {
      Log.i(TAG, "Updating user stats.");
      Map parameterMap = AdlApp.getInstance().getUserData().getProperties();
      // Only when registration is on and the user has not opted in are the account fields, with
      // hashed passwords, added, and a mobile is ensured first so the password hash has one.
      if (AdlApp.getInstance().getAdlDefinition().isRegistrationEnabled()
          && !AdlApp.getInstance().getUserData().isOptedIn()) {
        String mobile = AdlApp.getInstance().getPrefs().getString("mobile", "");
        // A blank mobile is replaced by a random 11-digit number: >>> 1 makes the long
        // non-negative, % 10000000000 gives 0–9999999999, and adding 10000000000 gives
        // 10000000000–19999999999.
        if (mobile == null || mobile.trim().length() == 0) {
          // Generate an 11-digit placeholder mobile number.
          AdlApp.getInstance().getPrefs().putString("mobile",
              Long.toString((new Random().nextLong() >>> 1) % 10000000000L
                  + 10000000000L));
        }
        AdlApp adlApp = AdlApp.getInstance();
        putAccountFields(adlApp, adlApp.getAdlDefinition().getLoginInputs(),
            parameterMap);
      }
      putLicenseEntries(AdlApp.getInstance(), parameterMap);
      long currentTimeMillis = System.currentTimeMillis();
      // Seconds with three-digit millis: 1234567 ms becomes "1234.567", and %03d pads 1000005 ms
      // to "1000.005".
      parameterMap.put("timestamp", String.format("%d.%03d",
          Long.valueOf(currentTimeMillis / 1000L),
          Long.valueOf(currentTimeMillis % 1000L)));
      String accessCount = AdlApp.getInstance().getUserData()
          .getProperty("accessCount");
      // The count grows by one per update, "7" becomes "8", and a missing or non-numeric count
      // restarts at "1".
      if (accessCount != null) {
        try {
          parameterMap.put("accessCount",
              Integer.toString(Integer.parseInt(accessCount) + 1));
        } catch (NumberFormatException exception) {
          parameterMap.put("accessCount", "1");
        }
      } else {
        parameterMap.put("accessCount", "1");
      }
      parameterMap.put("version", AdlApp.getInstance().getAppVersion());
      parameterMap.put("deviceOs", "android" + Build.VERSION.RELEASE);
      parameterMap.put("deviceType", "android" + Build.MODEL);
      AdlApp.getInstance().getUserData()
          .updateProperties(AdlApp.getInstance(), parameterMap, true);
      Log.i(TAG, "User stats updated.");
    }
  }

  /**
   * Puts the account field values into the parameterMap.
   * 
   * @param adlApp
   *          the app
   * @param accountFields
   *          the account fields to add to the map
   * @param parameterMap
   *          the map.
   */
  static void putAccountFields(AdlApp adlApp,
      List<AdlField> accountFields, Map<String, String> parameterMap) {
    // Copies each field's saved pref value under the field's name, with an empty string for a
    // missing pref.
    for (AdlField field : accountFields) {
      String fieldValue = adlApp.getPrefs()
          .getString(field.getName(), "");
      // Hash password fields together with the mobile number:
      if (field.getType().equals("password")) {
        final String mobile = adlApp.getPrefs()
            .getString("mobile", "");
        // A null mobile hashes the value alone, where plain concatenation would have prefixed
        // "null".
        fieldValue = StringUtils
            .sha256Hex((mobile != null) ? mobile + fieldValue
                : fieldValue);
      }
      parameterMap.put(field.getName(), fieldValue);
    }
  }

  /**
   * Puts the license key/value pairs into the parameterMap.
   * @param adlApp
   *          the app
   * @param parameterMap
   *          the map.
   */
  private static void putLicenseEntries(AdlApp adlApp,
      Map<String, String> parameterMap) {
    // Get additional license information fields:
    for (String fieldName : (Set<String>) adlApp.getPrefs()
        .getAllKeys()) {
      // Only allow fields beginning with "lic."
      if (fieldName.startsWith("lic.")) {
        // Each pref key with the "lic." prefix, such as "lic.status", is copied with its value;
        // other prefs stay out of the map.
        parameterMap.put(fieldName, adlApp
            .getPrefs().getString(fieldName, ""));
      }
    }
  }
}
