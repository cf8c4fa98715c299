package com.dalralia.android.common.adl.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.AppDefinition;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.activity.AutoFormActivity;
import com.dalralia.android.common.adl.ui.activity.CommunityActivity;
import com.dalralia.android.common.adl.ui.activity.DownloadPdfActivity;
import com.dalralia.android.common.adl.ui.activity.DownloadVideoActivity;
import com.dalralia.android.common.adl.ui.activity.GridAdlScreenActivity;
import com.dalralia.android.common.adl.ui.activity.ListAdlScreenActivity;
import com.dalralia.android.common.adl.ui.activity.SearchWebActivity;
import com.dalralia.android.common.adl.ui.activity.SlidesActivity;
import com.dalralia.android.common.adl.ui.activity.TabsAdlScreenActivity;
import com.dalralia.android.common.adl.ui.activity.WebActivity;
import com.dalralia.android.common.adl.ui.appletselector.AppletSelectorActivity;
import com.dalralia.android.common.adl.ui.datatable.DataTableListActivity;
import com.dalralia.android.common.adl.ui.drupal.DrupalActivity;
import com.dalralia.android.common.adl.ui.init.InitActivity;
import com.dalralia.android.common.adl.ui.init.LauncherActivity;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.message.MessagePluginActivity;
import com.dalralia.android.common.adl.ui.plugin.search.SearchPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.tree.TreePluginActivity;
import com.dalralia.android.common.adl.ui.products.TopProductsActivity;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.errors.AppUtils;
import com.dalralia.android.common.errors.FileCache;
import com.dalralia.android.common.errors.HttpRequests;
import com.dalralia.android.common.errors.ResourceCache;
import com.dalralia.android.common.adl.ui.binder.BinderViewController;
import com.dalralia.android.common.adl.ui.buildconfig.BuildConfigsScreen;
import com.dalralia.android.common.adl.ui.buildconfig.SpecCache;
import com.dalralia.android.common.adl.ui.drupal.DrupalNodeService;
import com.dalralia.android.common.adl.ui.plugin.games.LeaderboardPlugin;
import com.dalralia.android.common.adl.ui.plugin.games.PlayGamePlugin;
import com.dalralia.android.common.adl.ui.plugin.message.PostCommunityPlugin;
import com.dalralia.android.common.adl.ui.plugin.message.ViewCommunityPlugin;
import com.dalralia.android.common.adl.ui.plugin.search.ScreenSearchPlugin;
import com.dalralia.android.common.adl.ui.products.ProductViewModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.annotation.ReportsCrashes;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The application: a singleton that creates and holds the app's parts (preferences, app info, the
 * ADL and user data managers, the location tracker, the file caches and the plugins), and the
 * helpers the screens share to open screens, web pages, downloads and mail.
 */
@ReportsCrashes(formKey = "")
public class AdlApp extends Application {

  private static final String TAG = AdlApp.class.getName();

  private static AdlApp instance;

  private AppPreferences prefs;
  private AppInfo cache;
  private AdlManager appData;
  private UserDataManager userData;
  private LocationTracker adlHelper;
  private final Map<String, Named> plugins = new HashMap<String, Named>();
  private Applet defaultScreenGroup;
  private boolean licenseValid;

  public static AdlApp getInstance() {
    return instance;
  }

  /**
   * Creates the parts nothing else creates. AppUtils.loadMimeTypes and HttpRequests.initUserAgent
   * must run here, on the main thread, before any request.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    ACRA.init(this);
    prefs = new AppPreferences(this);
    try {
      cache = new AppInfo(this);
    } catch (IOException e) {
      throw new IllegalStateException("Unable to read assets/info.properties", e);
    }
    AppUtils.loadMimeTypes(this);
    HttpRequests.initUserAgent(this);
    // The web screens call CookieSyncManager.getInstance(), which needs this first.
    CookieSyncManager.createInstance(this);
    ClickTracker.init(this);
    FileCache.register(new ResourceCache("bitmap", getCacheDir(), -1L, -1L, this, -1L));
    FileCache.register(new ResourceCache("appletSelectors", getCacheDir(), -1L, -1L, this, -1L));
    SpecCache.registerCache(this);
    DrupalNodeService.initCache(this);
    addPlugin(new BuildConfigsScreen());
    addPlugin(new BinderViewController());
    addPlugin(new ProductViewModule());
    addPlugin(new PlayGamePlugin());
    addPlugin(new LeaderboardPlugin());
    addPlugin(new ViewCommunityPlugin());
    addPlugin(new PostCommunityPlugin());
    addPlugin(new ScreenSearchPlugin());
    appData = new AdlManager();
    appData.onCreate(this);
    userData = new UserDataManager();
    userData.onCreate(this);
    adlHelper = new LocationTracker(this);
  }

  /** Registers a plugin under its getName(), for getPlugin. */
  public final void addPlugin(Named plugin) {
    plugins.put(plugin.getName(), plugin);
  }

  // ------------------------------ Model and state ------------------------------

  /** The current applet, or null before one is chosen. */
  public final Applet getAdlGroup() {
    return appData.getCurrentApplet();
  }

  /** Never null: an applet without properties, for screens shown while no applet is chosen. */
  public final Applet getDefaultScreenGroup() {
    if (defaultScreenGroup == null) {
      defaultScreenGroup = new Applet(new AttributesImpl());
    }
    return defaultScreenGroup;
  }

  public final AppDefinition getAdlDefinition() {
    return appData.getDocument();
  }

  /** Throws IllegalStateException while the ADL is not loaded. */
  public final AdlManager getAppData() {
    if (!appData.isInitialized()) {
      throw new IllegalStateException("The application is not initialized.");
    }
    return appData;
  }

  public final AdlManager getAppDataUnchecked() {
    return appData;
  }

  /** True once both the ADL and the user data are loaded. */
  public final boolean isInitialized() {
    return appData.isInitialized() && userData.isInitialized();
  }

  /** Makes the named applet current, recording the close and open clicks. */
  public final void selectApplet(String appletName) {
    appData.setAppletByName(this, appletName, true);
  }

  public final void setCurrentApplet(String appletName) {
    selectApplet(appletName);
  }

  /** Called with an applet's name before one of its screens opens: makes that applet current. */
  public final void registerPlugin(String appletName) {
    selectApplet(appletName);
  }

  /** Saves the ADL and the user data, so a restarted process finds them. */
  public final void reset() {
    appData.onStop(this);
    userData.saveUserData(this);
  }

  /**
   * Clears the file caches, the saved ADL and the saved user. The account, app name, credentials,
   * testAdlXml and lastCacheFlush prefs stay.
   */
  public final void clearAllData() {
    FileCache.clearAll();
    AdlManager.clearSavedData(this);
    UserDataManager.clearSavedUser(this);
  }

  // ------------------------------ Settings ------------------------------

  public final AppPreferences getPrefs() {
    return prefs;
  }

  /** The settings of assets/info.properties. */
  public final AppInfo getCache() {
    return cache;
  }

  public final AppInfo getManifestSettings() {
    return cache;
  }

  /** The versionName of the manifest. */
  public final String getAppVersion() {
    try {
      return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  public final int getVersionCode() {
    try {
      return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  // ------------------------------ User ------------------------------

  /** Throws IllegalStateException while the user data is not loaded. */
  public final UserDataManager getUserData() {
    if (!userData.isInitialized()) {
      throw new IllegalStateException("The user data is not initialized.");
    }
    return userData;
  }

  public final UserDataManager getUserDataUnchecked() {
    return userData;
  }

  /** The user's properties (the live map). */
  public final Map getUserInfo() {
    return getUserData().getProperties();
  }

  /** Saves the given user properties on the server; network errors reach the caller. */
  public final void setUserData(Map values, boolean deleteMissing) {
    getUserData().updateProperties(this, values, deleteMissing);
  }

  public final void updateUserInfo(Map values, boolean deleteMissing) {
    setUserData(values, deleteMissing);
  }

  /** Reloads the user from the server; network errors reach the caller. */
  @SneakyThrows
  public final void clearUserData() {
    getUserData().refresh(this);
  }

  /** Adds the account, app, applet and user to the crash reports. */
  public final void reportAccountInfo() {
    ErrorReporter reporter = ErrorReporter.getInstance();
    String account = cache.getInfo("DalraliaADLAccountName");
    if (account == null || account.equals("")) {
      account = prefs.getString("account", "");
    }
    String appName = cache.getInfo("DalraliaADLAppName");
    if (appName == null || appName.equals("")) {
      appName = prefs.getString("appname", "");
    }
    Applet applet = getAdlGroup();
    reporter.putCustomData("account", account);
    reporter.putCustomData("appname", appName);
    reporter.putCustomData("applet", applet != null ? applet.getName() : "");
    reporter.putCustomData("mobile", prefs.getString("mobile", ""));
    reporter.putCustomData("email", prefs.getString("email", ""));
  }

  // ------------------------------ Activities ------------------------------

  /** The class to start for the given activity: InitActivity gives the launcher. */
  @SuppressWarnings("unchecked")
  public final <T> Class<? extends T> getActivityClass(Class<T> activityClass) {
    if (activityClass == InitActivity.class) {
      return (Class<? extends T>) (Class<?>) LauncherActivity.class;
    }
    return activityClass;
  }

  public final <T> Class<? extends T> resolveActivityClass(Class<T> activityClass) {
    return getActivityClass(activityClass);
  }

  public final Named getPlugin(String name) {
    return plugins.get(name);
  }

  /** The location tracker (startUpdates on resume, stopUpdates on pause). */
  public final LocationTracker getAdlHelper() {
    return adlHelper;
  }

  /** Parses "#RRGGBB", "#AARRGGBB" or a colour name; throws IllegalArgumentException otherwise. */
  public static int parseColor(String color) {
    return Color.parseColor(color);
  }

  // ------------------------------ Opening screens ------------------------------

  /** Opens the section's screen in the activity its type names. */
  public final void openScreen(Activity activity, AdlSection section) {
    activity.startActivity(createScreenIntent(activity, section));
  }

  /** Opens the screen of the current applet with the given key. */
  public final void openScreenById(Activity activity, String key) {
    Applet applet = getAdlGroup();
    AdlSection section = applet != null ? applet.findSection(key) : null;
    if (section == null) {
      throw new IllegalArgumentException("There is no screen with id " + key);
    }
    openScreen(activity, section);
  }

  /**
   * Maps a section's type to its activity, as TabsAdlScreenActivity does for tabs. Every intent
   * carries the section's key as "adlScreen" and its name as "title". A section holding a form
   * (type "autoform") opens the auto form; "drupal", "community" and "appletselector" (with
   * "decisiontree"="1" for the decision-tree mode) name the screens no tab opens.
   */
  public final Intent createScreenIntent(Context context, AdlSection section) {
    String type = section.getType();
    Intent intent;
    if (section.isGridType()) {
      intent = new Intent(context, getActivityClass(GridAdlScreenActivity.class));
    } else if (type.equalsIgnoreCase("list")) {
      intent = new Intent(context, getActivityClass(ListAdlScreenActivity.class));
    } else if (type.equalsIgnoreCase("tabs")) {
      intent = new Intent(context, getActivityClass(TabsAdlScreenActivity.class));
    } else if (type.equalsIgnoreCase("autoform") || section.getForm() != null) {
      intent = new Intent(context, getActivityClass(AutoFormActivity.class));
    } else if (type.equalsIgnoreCase("web") || type.equalsIgnoreCase("none")) {
      intent = new Intent(context, getActivityClass(WebActivity.class));
      intent.putExtra("url", section.getUrl());
    } else if (type.equalsIgnoreCase("rss") || type.equalsIgnoreCase("videorss") || type.equalsIgnoreCase("audiorss")) {
      requireUrl(section);
      intent = new Intent(context, getActivityClass(RssFeedListActivity.class));
      intent.putExtra("feedUrl", section.getUrl());
      intent.putExtra("rssType", type);
      intent.putExtra("layout", section.getLayout());
    } else if (type.equalsIgnoreCase("slides")) {
      intent = new Intent(context, getActivityClass(SlidesActivity.class));
    } else if (type.equalsIgnoreCase("search")) {
      requireUrl(section);
      // An http or https url opens the web search; any other url names a search plugin.
      if (section.getUrl().toLowerCase().startsWith("http:") || section.getUrl().toLowerCase().startsWith("https:")) {
        intent = new Intent(context, getActivityClass(SearchWebActivity.class));
      } else {
        intent = new Intent(context, getActivityClass(SearchPluginActivity.class));
      }
      intent.putExtra("url", section.getUrl());
    } else if (type.equalsIgnoreCase("tree")) {
      requireUrl(section);
      intent = new Intent(context, getActivityClass(TreePluginActivity.class));
      intent.putExtra("url", section.getUrl());
    } else if (type.equalsIgnoreCase("native")) {
      requireUrl(section);
      // The url names the plugin, which must be an IntentFactory.
      Named plugin = getPlugin(section.getUrl());
      if (plugin == null) {
        throw new IllegalArgumentException("There is no plugin named: " + section.getUrl());
      }
      if (!(plugin instanceof IntentFactory)) {
        throw new IllegalArgumentException("Plugin named '" + section.getUrl() + "' is not a native ADL plugin.");
      }
      intent = ((IntentFactory) plugin).createIntent(section, context);
    } else if (type.equalsIgnoreCase("message")) {
      requireUrl(section);
      intent = new Intent(context, getActivityClass(MessagePluginActivity.class));
      intent.putExtra("url", section.getUrl());
    } else if (type.equalsIgnoreCase("form")) {
      requireUrl(section);
      intent = new Intent(context, getActivityClass(FormPluginActivity.class));
      intent.putExtra("url", section.getUrl());
    } else if (type.equalsIgnoreCase("datatable")) {
      intent = new Intent(context, getActivityClass(DataTableListActivity.class));
      intent.putExtra("schemaUrl", section.getUrl());
    } else if (type.equalsIgnoreCase("catalog")) {
      intent = new Intent(context, getActivityClass(TopProductsActivity.class));
    } else if (type.equalsIgnoreCase("drupal")) {
      intent = new Intent(context, getActivityClass(DrupalActivity.class));
    } else if (type.equalsIgnoreCase("community")) {
      intent = new Intent(context, getActivityClass(CommunityActivity.class));
    } else if (type.equalsIgnoreCase("appletselector")) {
      requireUrl(section);
      intent = new Intent(context, getActivityClass(AppletSelectorActivity.class));
      intent.putExtra("selectorUrl", section.getUrl());
      intent.putExtra("isDecisionTree", "1".equals(section.get("decisiontree")));
    } else {
      throw new IllegalArgumentException("Unknown screen type: " + type);
    }
    intent.putExtra("adlScreen", section.getKey());
    intent.putExtra("title", section.getName());
    return intent;
  }

  private static void requireUrl(AdlSection section) {
    if (section.getUrl() == null) {
      throw new IllegalArgumentException("Missing url attribute for screen element in ADL.");
    }
  }

  // ------------------------------ Opening web pages and files ------------------------------

  public final void openUrl(Activity activity, String url, String title) {
    activity.startActivity(createWebIntent(activity, url, title, false));
  }

  public final void openUrl(Activity activity, String url) {
    openUrl(activity, url, null);
  }

  public final void openWebLink(Activity activity, String url, String title) {
    openUrl(activity, url, title);
  }

  public final void showWebLink(Activity activity, String url, String title) {
    openUrl(activity, url, title);
  }

  public final void openWebPage(Activity activity, String url, String title) {
    openUrl(activity, url, title);
  }

  /** Opens the page in WebActivity with sharing enabled or not. */
  public final void openUrlWithSharing(Activity activity, String url, String title, boolean enableSharing) {
    activity.startActivity(createWebIntent(activity, url, title, enableSharing));
  }

  /** Opens the page in WebActivity; the result comes back to activity with requestCode. */
  public static void openWebPageForResult(Activity activity, String url, String title, boolean enableSharing, int requestCode) {
    activity.startActivityForResult(createWebIntent(activity, url, title, enableSharing), requestCode);
  }

  private static Intent createWebIntent(Context context, String url, String title, boolean enableSharing) {
    Intent intent = new Intent(context, getInstance().getActivityClass(WebActivity.class));
    intent.putExtra("title", title);
    intent.putExtra("url", url);
    intent.putExtra("enableSharing", enableSharing);
    return intent;
  }

  /** Hands the update URL (a store page or a package) to the system. */
  public final void openUpdateUrl(Activity activity, String url) {
    openByMimeType(activity, url, null);
  }

  /** Downloads a video, audio or PDF link and opens it in a viewer for its type. */
  public final void openDownload(Activity activity, String url) {
    openByMimeType(activity, url, AppUtils.guessMimeType(url));
  }

  /**
   * PDF files and video or audio go through the download screens; anything else goes to the
   * system viewer for the URL.
   */
  public final void openByMimeType(Activity activity, String url, String mimeType) {
    Intent intent;
    if (mimeType != null && mimeType.equalsIgnoreCase("application/pdf")) {
      intent = new Intent(activity, getActivityClass(DownloadPdfActivity.class));
      intent.putExtra("url", url);
    } else if (mimeType != null && (mimeType.startsWith("video/") || mimeType.startsWith("audio/"))) {
      intent = new Intent(activity, getActivityClass(DownloadVideoActivity.class));
      intent.putExtra("url", url);
      intent.putExtra("mimeType", mimeType);
    } else {
      intent = new Intent(Intent.ACTION_VIEW);
      if (mimeType != null) {
        intent.setDataAndType(Uri.parse(url), mimeType);
      } else {
        intent.setData(Uri.parse(url));
      }
    }
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Log.w(TAG, "No activity for " + url, e);
      Toast.makeText(activity, "No application can open this item.", Toast.LENGTH_LONG).show();
    }
  }

  /** True for http and https URLs whose type a web view shows (unknown, text, images, XML). */
  public final boolean isWebContent(Uri uri, String mimeType) {
    String scheme = uri.getScheme();
    if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
      return false;
    }
    return mimeType == null || mimeType.startsWith("text/") || mimeType.startsWith("image/")
        || mimeType.indexOf("html") >= 0 || mimeType.indexOf("xml") >= 0;
  }

  // ------------------------------ Mail ------------------------------

  public final void sendEmail(Activity activity, String subject, String body) {
    sendEmail(activity, null, subject, body);
  }

  /** Opens a mail composer with the given recipient (none when null), subject and text. */
  public static void sendEmail(Activity activity, String to, String subject, String body) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    if (to != null) {
      intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
    }
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, body);
    activity.startActivity(Intent.createChooser(intent, "Send Email"));
  }

  public static void sendEmailTo(Activity activity, String to, String subject, String body) {
    sendEmail(activity, to, subject, body);
  }

  public final void sendHtmlEmail(Activity activity, String subject, String html) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/html");
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
    activity.startActivity(Intent.createChooser(intent, "Send Email"));
  }

  /**
   * Writes content to fileName in the app's external files directory (the mail app must be able to
   * read it) and opens a mail composer with it attached.
   */
  @SneakyThrows
  public final void sendEmailWithAttachment(Activity activity, String subject, String body, String fileName, String mimeType, String content) {
    File dir = AppUtils.getStorageDirectory(activity);
    if (dir == null) {
      throw new IOException("No storage is available for the attachment.");
    }
    File file = new File(dir, fileName);
    FileOutputStream out = new FileOutputStream(file);
    try {
      out.write(content.getBytes("UTF-8"));
    } finally {
      out.close();
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType(mimeType);
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, body);
    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
    activity.startActivity(Intent.createChooser(intent, "Send Email"));
  }

  public final void sendAttachment(Activity activity, String subject, String body, String fileName, String mimeType, String content) {
    sendEmailWithAttachment(activity, subject, body, fileName, mimeType, content);
  }

  // ------------------------------ HTTP ------------------------------

  /** GET of a path relative to the REST base (info DalraliaRestBaseUrl), with optional query. */
  public final HttpEntity httpGet(String path, List<NameValuePair> params) throws IOException {
    String url = restUrl(path);
    if (params != null && !params.isEmpty()) {
      url += (url.indexOf('?') >= 0 ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
    }
    return HttpRequests.fetchEntity(url);
  }

  /**
   * POST of urlencoded params to a path relative to the REST base. NoNetworkException and
   * HttpStatusException reach the caller undeclared.
   */
  @SneakyThrows
  public final HttpEntity httpPost(String path, List params) {
    HttpPost post = new HttpPost(restUrl(path));
    post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
    return HttpRequests.execute(post).getEntity();
  }

  private String restUrl(String path) {
    String base = cache.getInfo("DalraliaRestBaseUrl");
    if (base == null || base.equals("")) {
      throw new IllegalStateException("Missing setting DalraliaRestBaseUrl");
    }
    return base + path;
  }

  /** Makes sure the web views' cookie manager exists; returns it. */
  public final CookieSyncManager createHttpClientFactory() {
    return CookieSyncManager.createInstance(this);
  }

  // ------------------------------ Licence and access ------------------------------

  public final boolean isLicenseValid() {
    return licenseValid;
  }

  public final void setLicenseValid(boolean licenseValid) {
    this.licenseValid = licenseValid;
  }

  /**
   * Asks the licence service (info DalraliaLicenseServiceUrl) whether this user holds a licence,
   * or registers the given code. The reply is a JSON object; its "lic.*" members and "reason" are
   * stored in prefs, and the licence is valid only when "lic.status" is "success" (any case).
   * lic.status and reason are removed first, so nothing but the service's reply passes.
   */
  @SneakyThrows
  public final boolean validateLicense(String code) {
    AppDefinition definition = getAdlDefinition();
    licenseValid = false;
    prefs.putString("lic.status", null);
    prefs.putString("reason", null);

    String serviceUrl = cache.getInfo("DalraliaLicenseServiceUrl");
    if (serviceUrl == null || serviceUrl.equals("")) {
      prefs.putString("reason", "No license service is configured.");
      return false;
    }
    List params = new ArrayList();
    params.add(new BasicNameValuePair("acc", definition.get("fmaccount")));
    params.add(new BasicNameValuePair("app", definition.get("fmapp")));
    params.add(new BasicNameValuePair("usr", prefs.getString("mobile", "")));
    params.add(new BasicNameValuePair("email", prefs.getString("email", "")));
    if (code != null) {
      params.add(new BasicNameValuePair("code", code));
    }
    HttpPost post = new HttpPost(serviceUrl);
    post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
    JSONObject reply = new JSONObject(EntityUtils.toString(HttpRequests.execute(post).getEntity()));
    for (Iterator keys = reply.keys(); keys.hasNext();) {
      String key = (String) keys.next();
      if (key.startsWith("lic.") || key.equals("reason")) {
        prefs.putString(key, reply.getString(key));
      }
    }
    licenseValid = prefs.getString("lic.status", "").equalsIgnoreCase("success");
    return licenseValid;
  }

  /**
   * True when the user may use the section (UserDataManager.canAccess: user roles, and the licence
   * roles while the licence is valid). On false the user is told.
   */
  public final boolean checkLicense(Activity activity, AdlSection section) {
    boolean allowed = getUserData().canAccess(section != null ? section.getAcl() : null);
    if (!allowed) {
      Toast.makeText(activity, "Access Denied: this needs a valid license.", Toast.LENGTH_LONG).show();
    }
    return allowed;
  }

  public final boolean checkAccess(Activity activity, AdlSection section) {
    return checkLicense(activity, section);
  }

  public final boolean isAccessAllowed(Activity activity, AdlSection section) {
    return checkLicense(activity, section);
  }
}
