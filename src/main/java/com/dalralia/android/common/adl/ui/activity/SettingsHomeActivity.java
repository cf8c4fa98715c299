/*
 * Shows general settings as a list built by SettingsItemAdapter, and a click listener holding this
 * activity leads to onSettingSelected, which acts on the item's numeric type.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.binder.BinderListActivity;
import com.dalralia.android.common.adl.ui.init.EditSettingsActivity;
import com.dalralia.android.common.LayoutIds;

/**
 * Displays the general settings view as a list
 */
public class SettingsHomeActivity extends AdlListActivity {

  SettingsItemAdapter adapter;

  @Override
  public final int getLayoutId() { return LayoutIds.settingsHomeLayout; }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    adapter = new SettingsItemAdapter(this, this);
    setListAdapter(adapter);

    // Setup context menu and item click listeners
    ListView lv = getListView();
    registerForContextMenu(getListView());
    lv.setOnItemClickListener(new SettingsItemClickListener(this));
  }

  // Opens the screen that belongs to the selected setting
  static void onSettingSelected(SettingsHomeActivity activity, SettingsItem settingsItem) {
    // Type 1 opens the settings editor, 2 the binder list, 3 does nothing, 4 opens the item's url
    // with its title and 5 restarts HomeActivity; any other value throws IllegalStateException.
    switch(settingsItem.getType()) {
      case 1:
        activity.startActivity(new Intent(activity, AdlApp.getInstance().getActivityClass(EditSettingsActivity.class)));
        break;
      case 2:
        activity.startActivity(new Intent(activity, AdlApp.getInstance().getActivityClass(BinderListActivity.class)));
        break;
      case 3:
        break;
      case 4:
        AdlApp.getInstance().openUrl(activity, settingsItem.getUrl(), settingsItem.getTitle());
        break;
      case 5:
        // HomeActivity starts with the forceInit extra, FLAG_ACTIVITY_CLEAR_TOP removes activities
        // above an existing instance of it, and this screen then finishes as well.
        Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(HomeActivity.class));
        intent.putExtra("forceInit", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        break;
      default:
        throw new IllegalStateException("Unknown setting type: " + settingsItem.getType());
    }
  }
}
