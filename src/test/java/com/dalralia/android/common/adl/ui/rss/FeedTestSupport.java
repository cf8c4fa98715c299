package com.dalralia.android.common.adl.ui.rss;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.init.Screens;

import org.robolectric.Robolectric;

/** The sample ADL (account demo, looked up on the stub server) with the demo user, and its screens. */
public final class FeedTestSupport {
  private FeedTestSupport() {}

  public static AdlApp initDemo() throws Exception {
    AdlApp app = AdlApp.getInstance();
    app.getPrefs().putString("account", "demo");
    app.getPrefs().putString("mobile", "5550100");
    app.getAppDataUnchecked().initialize(app);
    app.getUserDataUnchecked().initialize(app);
    app.selectApplet("Demo");
    return app;
  }

  /** The intent the app builds for the screen with this id. */
  public static Intent screen(String id) {
    AdlApp app = AdlApp.getInstance();
    return app.createScreenIntent(app, app.getAdlGroup().findSection(id));
  }

  public static <T extends Activity> T start(Class<T> type, Intent intent) {
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** A feed list of the screen, once its feed is shown. */
  static RssFeedListActivity feedList(Intent intent) throws Exception {
    RssFeedListActivity list = start(RssFeedListActivity.class, intent);
    Screens.waitFor(() -> list.adapter.countFeedItems() > 0);
    return list;
  }

  /** The context menu the list builds for the row at pos (the menu items carry that row). */
  public static ContextMenuBuilder contextMenu(Activity activity, ListView list, int pos) {
    ContextMenuBuilder menu = new ContextMenuBuilder(activity);
    AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, pos, pos);
    menu.setCurrentMenuInfo(info);
    activity.onCreateContextMenu(menu, list, info);
    return menu;
  }

  public static boolean choose(Activity activity, ContextMenuBuilder menu, int itemId) {
    MenuItem item = menu.findItem(itemId);
    return activity.onContextItemSelected(item);
  }
}
