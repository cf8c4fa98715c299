/*
 * Loads the app definition XML, parses it into an AppDefinition and tracks which applet is
 * current, keeping state in AppPreferences. initialize gets the XML online, from a test
 * preference, a configured URL or a lookup service, while initializeOffline re-parses the copy
 * saved by saveData. Both then run configureDocument and restoreDefaultApplet in that order before
 * setting initialized. The current applet's name is stored under defaultAppletName so a later
 * start can restore it, and applet switches can be reported to ClickTracker.
 */
package com.dalralia.android.common.adl.ui;

import android.util.Log;

import com.dalralia.android.common.adl.AdlField;
import com.dalralia.android.common.adl.AppDefinition;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ConfigXmlHandler;
import com.dalralia.android.common.errors.HttpRequests;
import com.dalralia.android.common.errors.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

public class AdlManager {
  private static final String logTag = AdlManager.class.getName();

  /**
   * Raw XML from the last successful online load. Only initialize sets it, and saveData writes it
   * as the saved copy.
   */
  private String adlXml;
  private AppDefinition document;
  private Applet currentApplet;
  /**
   * started is set when a load begins and cleared on some failures. initialized is set only after
   * the document has been parsed and configured and its applet restored.
   */
  private boolean started;
  private boolean initialized;

  public final AppDefinition getDocument() {
    return document;
  }

  public final Applet getCurrentApplet() {
    return currentApplet;
  }

  /**
   * Does nothing if appletName equals the current applet's name according to
   * StringUtils.equalsNullSafe, so no clicks are logged and no preference is written.
   */
  public final void setAppletByName(AdlApp app, String appletName, boolean survey) {
    if (!StringUtils.equalsNullSafe(currentApplet != null ? currentApplet.getName() : null, appletName)) {
      // When survey is true, a close event for the outgoing applet is logged before the switch.
      if (survey && currentApplet != null) {
        ClickTracker.getInstance().registerClick("close", currentApplet.getName(), "");
      }
      
      if (appletName != null) {
        Applet applet = null;
        if (appletName != null)
        {
          // Linear search of the loaded document's applets, ignoring case; the first match wins.
          // The document must already be loaded.
          Iterator it = document.getApplets().iterator();
          while (it.hasNext())
          {
            Applet itApplet = (Applet)it.next();
            if (appletName.equalsIgnoreCase(itApplet.getName()))
            {
              applet = itApplet;
              break;
            }
          }
        }
        
        // An unknown name throws before the current applet or the stored preference changes.
        if (applet == null) {
          throw new IllegalArgumentException("There is no applet with name " + appletName);
        }
        
        currentApplet = applet;
        // Stores the applet's own name rather than the argument, so an argument in different case
        // is saved in the document's casing.
        app.getPrefs().putString("defaultAppletName", currentApplet.getName());
        if (survey) {
          ClickTracker.getInstance().registerClick("open", currentApplet.getName(), "");
        }
      } else {
        // A null name clears both the current applet and the saved preference.
        currentApplet = null;
        app.getPrefs().putString("defaultAppletName", null);
      }
    }
  }
  
  /**
   * Returns the first applet whose short name matches, ignoring case. It returns null when none
   * matches or the argument is null.
   */
  public final Applet findAppletByShortName(String appletShortName)
  {
    Applet applet = null;
    if (appletShortName != null)
    {
      Iterator it = document.getApplets().iterator();
      while (it.hasNext())
      {
        Applet itApplet = (Applet)it.next();
        if (appletShortName.equalsIgnoreCase(itApplet.getShortName()))
        {
          applet = itApplet;
          break;
        }
      }
    }
    return applet;
  }

  /**
   * Follows the same flow as setAppletByName but is keyed by short name. It logs close and open
   * clicks unconditionally, as setAppletByName does when survey is true.
   */
  public final void setAppletByShortName(AdlApp app, String appletShortName) {
    if (!StringUtils.equalsNullSafe(currentApplet != null ? currentApplet.getShortName() : null, appletShortName)) {
      if (currentApplet != null) {
        ClickTracker.getInstance().registerClick("close", currentApplet.getName(), "");
      }
      
      if (appletShortName != null) {
        Applet applet = findAppletByShortName(appletShortName);
        if (applet == null) {
          throw new IllegalArgumentException("There is no applet with short name " + appletShortName);
        }
        
        currentApplet = applet;
        app.getPrefs().putString("defaultAppletName", currentApplet.getName());
        ClickTracker.getInstance().registerClick("open", currentApplet.getName(), "");
      } else {
        currentApplet = null;
        app.getPrefs().putString("defaultAppletName", null);
      }
    }
  }

  /**
   * Any failure, checked or not, is rethrown unchanged through sneakyThrow, so callers get the
   * original IOException or parse exception although the method declares none. The saved XML is
   * removed first, so a failed load leaves no saved XML behind.
   */
  public final void initialize(AdlApp app) {
    try {
      Log.i(logTag, "Application initialization started");
      initialized = false;
      started = true;
      
      clearSavedAdl(app);
      
      // A non-empty test XML preference overrides both network sources.
      String adlXml = app.getPrefs().getString("testAdlXml", null);
      if (adlXml == null || adlXml.equals(""))
      {
        // A configured ADL URL is fetched directly; otherwise the lookup service is queried with
        // the account and app name.
        String configXmlUrl = app.getCache().getInfo("DalraliaADL");
        if (configXmlUrl != null && configXmlUrl.trim().length() > 0)
        {
          Log.i(logTag, "Loading ADL");
          adlXml = EntityUtils.toString(HttpRequests.fetchEntity(configXmlUrl));
        }
        else
        {
          String adlLookupServiceUrl = app.getCache().getInfo("DalraliaADLLookupService");
          String accountId = app.getCache().getInfo("DalraliaADLAccountName");
          // The account and app name come from the app info first and fall back to the account and
          // appname preferences when empty.
          if (accountId == null || accountId.equals(""))
          {
            accountId = app.getPrefs().getString("account", "");
          }
          
          // Without an account the load stops here, with started reset to false.
          if (accountId == null || accountId.equals(""))
          {
          	started = false;
            throw new IOException("Missing ADL account ID.");
          }
          
          String appName = app.getCache().getInfo("DalraliaADLAppName");
          if (appName == null || appName.equals(""))
          {
            appName = app.getPrefs().getString("appname", "");
          }
          
          Log.i(logTag, "Looking up ADL for account " + accountId + " and application " + appName);
          
          String appVersion = AdlApp.getInstance().getCache().getInfo("DalraliaADLAppVersion");
          String s = AdlApp.getInstance().getCache().getInfo("DalraliaMultipleAppSupport");
          // Multiple-app support is on for "1" or, ignoring case, "yes".
          boolean fmMultipleAppSupport = (s != null && (s.equals("1") || s.equalsIgnoreCase("yes")));

          // Sent form-encoded in UTF-8. The app name and version are added only when non-empty,
          // and multipleAppSupport is always sent as YES or NO.
          List params = new ArrayList();
          params.add(new BasicNameValuePair("p", "YOUR_ADL_LOOKUP_PASSWORD"));
          params.add(new BasicNameValuePair("a", accountId));
          if (appName != null && !appName.equals(""))
          {
            params.add(new BasicNameValuePair("appName", appName));
          }
          if (appVersion != null && !appVersion.equals(""))
          {
            params.add(new BasicNameValuePair("v", appVersion));
          }
          params.add(new BasicNameValuePair("multipleAppSupport", fmMultipleAppSupport ? "YES" : "NO"));
          UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
          
          HttpPost post = new HttpPost(adlLookupServiceUrl);
          post.setEntity(entity);
          HttpResponse httpResponse = HttpRequests.execute(post);
          
          String responseText = EntityUtils.toString(httpResponse.getEntity());
          
          // The response may hold other text around the ADL, so extraction starts at the first
          // "<app adl=".
          int startIndex = responseText.indexOf("<app adl=");
          if (startIndex < 0)
          {
          	started = false;
            throw new IOException("Could not find ADL <app> element");
          }
          
          int endIndex = responseText.indexOf("</app>", startIndex);
          if (endIndex < 0)
          {
            throw new IOException("Could not find end of ADL <app> element");
          }
          
          // Adds the 6 characters of "</app>" so the substring keeps the closing tag. For example,
          // "x<app adl=\"1\"></app>y" yields "<app adl=\"1\"></app>".
          endIndex += 6;
          
          adlXml = responseText.substring(startIndex, endIndex);
        }
      }
      
      this.adlXml = adlXml;
      
      document = (AppDefinition) ConfigXmlHandler.parse(adlXml);
      Log.i(logTag, "ADL loaded");
      
      configureDocument(app);
      
      restoreDefaultApplet(app);
      
      initialized = true;
      Log.i(logTag, "Application initialization done");
      
      // Reached only after every earlier step succeeded, so the XML saved here comes from a load
      // that parsed and was configured.
      saveData(app);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Restores from the copy saved by saveData without network access. If the saved flag is not "1",
   * document keeps whatever it held and initialized stays false. Parse errors propagate to the
   * caller.
   */
  public final void initializeOffline(AdlApp app) throws IOException, ParserConfigurationException, SAXException {
    Log.i(logTag, "Offline application initialization started");
    initialized = false;
    started = true;
    
    boolean hasSavedApp = app.getPrefs().getString("savedAppInitialized", "0").equals("1");
    if (hasSavedApp)
    {
      String savedAdlXml = app.getPrefs().getString("savedAdl", null);
      if (savedAdlXml != null)
      {
        document = (AppDefinition) ConfigXmlHandler.parse(savedAdlXml);
        Log.i(logTag, "ADL restored");
      }
      
      // This branch is also reached with a document from an earlier load when no saved XML exists.
      if (document != null)
      {
        configureDocument(app);
        restoreDefaultApplet(app);
        initialized = true;
        Log.i(logTag, "App data restored");
      }
    }
    Log.i(logTag, "Application initialization done");
  }

  /**
   * Offline restore failures are logged and swallowed, which leaves initialized false.
   */
  public final void onCreate(AdlApp app) {
    try {
      initializeOffline(app);
    }
    catch (Exception e) {
      Log.w(logTag, "onCreate error", e);
    } 
  }

  public final void onStop(AdlApp app) {	  
    saveData(app);
  }
  
  public final boolean isInitialized() {
	  return initialized;
  }
  
  public final boolean isStarted() {
	  return started;
  }

  /**
   * True once the ADL is loaded and one of its applets names a notifications page.
   */
  public final boolean isNotificationsEnabled() {
    // Checking initialized first keeps document from being read before a load has finished.
    if (!initialized) {
      return false;
    }
    // A non-null notifications value on any single applet is enough.
    for (Iterator it = document.getApplets().iterator(); it.hasNext();) {
      if (((Applet) it.next()).get("notifications") != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when the ADL has more than one applet, so the user has to choose one. With exactly one,
   * restoreDefaultApplet selects it.
   */
  public final boolean isAppletSelectionRequired() {
    return document != null && document.getApplets().size() > 1;
  }

  /**
   * True when the app's settings name neither an ADL URL nor an account, so the account the user
   * enters decides which ADL loads.
   */
  public static boolean canChangeAccount() {
    String url = AdlApp.getInstance().getCache().getInfo("DalraliaADL");
    String accountId = AdlApp.getInstance().getCache().getInfo("DalraliaADLAccountName");
    return ((url == null || url.equals("")) && (accountId == null || accountId.equals("")));
  }

  /**
   * Writes "1" or "0" for the initialized flag. The XML is written only when initialized, so an
   * uninitialized state keeps the XML saved earlier. Errors are logged, not thrown.
   */
  public final void saveData(AdlApp app) {
    try {
      app.getPrefs().putString("savedAppInitialized", initialized ? "1" : "0");
      if (initialized) {
        app.getPrefs().putString("savedAdl", adlXml);
      }
    }
    catch (Exception e) {
      Log.w(logTag, "Error saving app data", e);
    } 
  }
  
  /**
   * Removes both saved keys, so a later initializeOffline finds no saved app and stays
   * uninitialized.
   */
  public static void clearSavedData(AdlApp app) {
    try {
      clearSavedAdl(app);
      app.getPrefs().putString("savedAppInitialized", null);
    }
    catch (Exception e) {
      Log.w(logTag, "Error flushing app data", e);
    } 
  }
  
  private static void clearSavedAdl(AdlApp app) {
    app.getPrefs().putString("savedAdl", null);
  }
  
  /**
   * A saved name that no longer matches any applet is removed from the preferences. When nothing
   * is selected and the document has exactly one applet, that applet becomes current; with
   * several, the choice is left to the user.
   */
  private void restoreDefaultApplet(AdlApp app)
  {
    String appletName = app.getPrefs().getString("defaultAppletName", null);
    currentApplet = null;
    if (appletName != null) {
      try {
        // survey is false, so restoring logs no clicks.
        setAppletByName(app, appletName, false);
      }
      catch (IllegalArgumentException e) {
        app.getPrefs().putString("defaultAppletName", null);
      }
    }
    
    if (currentApplet == null && document.getApplets().size() == 1) {
      currentApplet = (Applet)document.getApplets().get(0);
      setAppletByName(app, currentApplet.getName(), false);
    }
    Log.i(logTag, "Applet initialized");
  }

  /**
   * Acts only when the ADL gives no type. It reads the user access mode and the settings assertion
   * mode from the app info, and each defaults to 0 when missing or non-numeric. Access mode 2
   * selects one fixed type string and any other mode gives "none"; caching is on only for mode 1.
   */
  private void configureDocument(AdlApp app) {
    String mode;
    int assertionMode = 0;
    if (document.getType() == null) {
      int userAccessMode = 0;
      mode = app.getCache().getInfo("DalraliaSettingsAssertionMode");
      if (mode != null) {
        try {
          assertionMode = Integer.parseInt(mode);
        }
        catch (NumberFormatException e) { }
      }

      mode = app.getCache().getInfo("DalraliaUserAccessMode");
      if (mode != null) {
        try {
          userAccessMode = Integer.parseInt(mode);
        }
        catch (NumberFormatException e) { }
      }

      document.setType(userAccessMode == 2 ? "dalralia" : "none");
      document.setCache(userAccessMode == 1);

      // The assertion mode chooses the login fields: mobile for 1, 2, 4, 5 and 7; email for 1, 3,
      // 4, 6 and 7; password for 1, 5, 6 and 7. For example, mode 4 adds mobile and email, and
      // mode 0 adds none. Fields are added in the order mobile, email, password.
      if (assertionMode == 1 || assertionMode == 2 || assertionMode == 4 || assertionMode == 5 || assertionMode == 7) {
        AdlField fieldNumber = new AdlField("mobile", "Phone Number", "tel", "", true);
        // Mobile gets the 16-character limit from setDefaultMaxLength. The email and password
        // fields below keep maxLength 0 from the plain constructor.
        fieldNumber.setHint("1XXXYYYYYYY");
        fieldNumber.setDefaultMaxLength();
        document.addLoginInput(fieldNumber);
      }
      if (assertionMode == 1 || assertionMode == 3 || assertionMode == 4 || assertionMode == 6 || assertionMode == 7) {
        AdlField fieldEmail = new AdlField("email", "Email Address", "email", "", true);
        fieldEmail.setHint("user@domain");
        document.addLoginInput(fieldEmail);
      }
      if (assertionMode == 1 || assertionMode == 5 || assertionMode == 6 || assertionMode == 7) {
        AdlField fieldPassword = new AdlField("password", "Password", "password", "", true);
        document.addLoginInput(fieldPassword);
      }
    }

  }

  // Rethrows any throwable, checked or not, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
