/*
 * Builds a tab host with one tab per applet of the screen named by the "adlScreen" extra. Each
 * tab's content is an Intent from createTabIntent, which picks the viewer activity by applet type,
 * checks required urls and adds the screen key, tab name, title and isTab extras. Any exception
 * while building an intent is logged and replaced by an ErrorActivity intent carrying a user
 * message, so one bad applet yields an error tab instead of stopping the screen. Tab icons are
 * loaded into each new tab's icon view.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.dalralia.android.common.adl.AdlApplet;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.ClickTracker;
import com.dalralia.android.common.adl.ui.IntentFactory;
import com.dalralia.android.common.adl.ui.Named;
import com.dalralia.android.common.adl.ui.datatable.DataTableListActivity;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.message.MessagePluginActivity;
import com.dalralia.android.common.adl.ui.plugin.search.SearchPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.tree.TreePluginActivity;
import com.dalralia.android.common.adl.ui.products.TopProductsActivity;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.errors.ErrorMessages;
import com.dalralia.android.common.LayoutIds;

import java.util.List;

public class TabsAdlScreenActivity extends AdlTabActivity {

  private static final String TAG = TabsAdlScreenActivity.class.getName();

  private AdlSection screen;

  @Override
  public final int getLayoutId() { return LayoutIds.tabsLayout; }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    // getExtras() is dereferenced and screen is used without a null check, so the extra must name
    // an existing screen.
    String adlScreenName = getIntent().getExtras().getString("adlScreen");
    screen = AdlApp.getInstance().getAdlGroup().getScreen(adlScreenName);

    setTitle(screen.getName());

    TabHost tabHost = getTabHost();
    TabWidget tabWidget = tabHost.getTabWidget();

    int i = 0;
    for (AdlApplet applet : (List<AdlApplet>) screen.getApplets()) {
      // Tags are the index as a string, such as "0" and "1", and i serves only for these tags.
      TabHost.TabSpec spec = 
        tabHost.newTabSpec("" + i).setIndicator(applet.getName())
               .setContent(createTabIntent(applet));
      tabHost.addTab(spec);

      // Add icon to tab
      ImageView iv = (ImageView) tabWidget.getChildTabViewAt(tabWidget.getChildCount()-1).findViewById(android.R.id.icon);
      getImageLoader().loadTab(iv, applet.getIcon());

      i++;

    }
  }

  /**
   * Returns a non-null intent in every case, because every failure path ends in the error intent.
   */
  private Intent createTabIntent(AdlApplet applet) {

    // Run the appropriate viewer activity
    Intent intent = null;
    try {
      AdlApp.getInstance().createHttpClientFactory();
      String title = applet.getName();
      // Because this runs while onCreate builds every tab, an "open" click is recorded for each
      // applet once per creation, not when a tab is chosen.
      ClickTracker.getInstance().registerClick("open", title, "");

      // Type matching is case-insensitive throughout, and a missing type is treated as web.
      if (applet.getType() == null || applet.getType().equalsIgnoreCase("web")) {
        if (applet.getUrl() == null) {
          throw new IllegalArgumentException("Missing url attribute for tab element with type=\"web\" in ADL.");
        }
        intent = new Intent(this, AdlApp.getInstance().getActivityClass(WebActivity.class));
        intent.putExtra("url", applet.getUrl());
      } else if (applet.getType().equalsIgnoreCase("rss") || applet.getType().equalsIgnoreCase("videorss") || applet.getType().equalsIgnoreCase("audiorss")) {
        if (applet.getUrl() == null) {
          throw new IllegalArgumentException("Missing url attribute for screen element in ADL.");
        }
        intent = new Intent(this, AdlApp.getInstance().getActivityClass(RssFeedListActivity.class));
        intent.putExtra("feedUrl", applet.getUrl());
        intent.putExtra("rssType", applet.getType());
        intent.putExtra("layout", applet.getLayout());
      } else if (applet.getType().equalsIgnoreCase("search")) {
        if (applet.getUrl() == null) {
          throw new IllegalArgumentException("Missing url attribute for screen element in ADL.");
        }
        
        // Only the scheme prefix decides: "HTTPS:..." goes to SearchWebActivity, while a url
        // without an http or https prefix goes to SearchPluginActivity, and both receive the url.
        if (applet.getUrl().toLowerCase().startsWith("http:") || applet.getUrl().toLowerCase().startsWith("https:")) {
        	intent = new Intent(this, AdlApp.getInstance().getActivityClass(SearchWebActivity.class));
        	intent.putExtra("url", applet.getUrl());
        } else {
        	intent = new Intent(this, AdlApp.getInstance().getActivityClass(SearchPluginActivity.class));
        	intent.putExtra("url", applet.getUrl());
        }
      } else if (applet.getType().equalsIgnoreCase("slides")) {
        // Slides, list and catalog take no url, and SlidesActivity and ListAdlScreenActivity find
        // their content from the extras added below.
        intent = new Intent(this, AdlApp.getInstance().getActivityClass(SlidesActivity.class));
      } else if (applet.getType().equalsIgnoreCase("pages")) {
        // Not implemented; reported below
      } else if (applet.getType().equalsIgnoreCase("list")) {
        intent = new Intent(this, AdlApp.getInstance().getActivityClass(ListAdlScreenActivity.class));
      } else if (applet.getType().equalsIgnoreCase("tree")) {
        if (applet.getUrl() == null) {
          throw new IllegalArgumentException("Missing url attribute for screen element in ADL.");
        }
        intent = new Intent(this, AdlApp.getInstance().getActivityClass(TreePluginActivity.class));
        intent.putExtra("url", applet.getUrl());
      } else if (applet.getType().equalsIgnoreCase("native")) {
        if (applet.getUrl() == null) {
          throw new IllegalArgumentException("Missing url attribute for screen element in ADL.");
        }
        // The url names a plugin registered with AdlApp. Only an IntentFactory may supply the
        // intent, and that intent still receives the shared extras below.
        Named plugin = AdlApp.getInstance().getPlugin(applet.getUrl());
        if (plugin == null) {
          throw new IllegalArgumentException("There is no plugin named: " + applet.getUrl());
        }
        if (plugin instanceof IntentFactory) {
          intent = ((IntentFactory)plugin).createIntent(screen, this);
        } else {
          throw new IllegalArgumentException("Plugin named '" + applet.getUrl() + " is not a native ADL plugin."); 
        }
      } else if (applet.getType().equalsIgnoreCase("message")) {
        if (applet.getUrl() == null) {
          throw new IllegalArgumentException("Missing url attribute for screen element in ADL.");
        }
        intent = new Intent(this, AdlApp.getInstance().getActivityClass(MessagePluginActivity.class));
        intent.putExtra("url", applet.getUrl());
      } else if (applet.getType().equalsIgnoreCase("form")) {
        if (applet.getUrl() == null) {
          throw new IllegalArgumentException("Missing url attribute for screen element in ADL.");
        }
        intent = new Intent(this, AdlApp.getInstance().getActivityClass(FormPluginActivity.class));
        intent.putExtra("url", applet.getUrl());
      } else if (applet.getType().equalsIgnoreCase("datatable")) {
        intent = new Intent(this, AdlApp.getInstance().getActivityClass(DataTableListActivity.class));
        // There is no url check here, so a missing url is passed as a null schemaUrl.
        intent.putExtra("schemaUrl", applet.getUrl());
      } else if (applet.getType().equalsIgnoreCase("catalog")) {
        intent = new Intent(this, AdlApp.getInstance().getActivityClass(TopProductsActivity.class));
      } else {
        throw new IllegalArgumentException("ERROR: Unknown tab type: " + applet.getType());
      }

      // Every tab intent carries the screen key, the applet name as tabName, the screen name as
      // title, and isTab.
      if (intent != null) {
        intent.putExtra("adlScreen", screen.getKey());
        intent.putExtra("tabName", applet.getName());
        intent.putExtra("title", screen.getName());
        intent.putExtra("isTab", true);
      } else {
        // Reached by the "pages" type, or when a plugin returns a null intent.
        throw new IllegalArgumentException("Tab type '" + applet.getType() + "' is not yet implemented.");
      }
    } catch (Exception e) {
      // Catches the IllegalArgumentExceptions above as well as any other failure, and the error
      // intent gets only the message extra, not the shared tab extras.
      Log.e(TAG, "Error getting intent for " + applet.getType() + " adl tab", e);
      intent = new Intent(this, AdlApp.getInstance().getActivityClass(ErrorActivity.class));
      intent.putExtra("message", ErrorMessages.getUserMessage(e));
    }

    return intent;
  }
}
