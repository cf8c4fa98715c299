/*
 * Lists the items of one ADL screen through AdlListAdapter and lets the user narrow them with the
 * platform search dialog. onCreate finds the screen by the "adlScreen" extra, or by the search
 * APP_DATA bundle when the activity is started as a search result. launchSearch writes those same
 * keys into that bundle, so the result shows the same screen. Screen attributes set the background
 * color, text color and background image before the adapter is built. Each incoming intent, at
 * creation and through onNewIntent, goes through handleIntent to applySearchQuery, which filters
 * the adapter and shows or hides the results bar.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.MenuIds;

/**
 * Displays the items of an ADL screen as a searchable list
 */
public class ListAdlScreenActivity extends AdlListActivity {

  static final String TAG = ListAdlScreenActivity.class.getName();

  private AdlSection screen;
  private AdlListAdapter adapter;

  @Override
  public final int getLayoutId() { return LayoutIds.listScreenLayout; }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Extract screen parameters
    Intent intent = getIntent();
    String title = intent.getStringExtra("title");
    String adlScreenName = intent.getStringExtra("adlScreen");

    // For searches
    Bundle bundle = intent.getBundleExtra(SearchManager.APP_DATA);
    // Values from the search bundle replace the plain extras, even with null when the bundle lacks
    // a key.
    if (bundle != null) {
      title = bundle.getString("title");
      adlScreenName = bundle.getString("adlScreen");
    }

    // screen is used below without a null check, so the name must resolve to a screen of the
    // group.
    screen = AdlApp.getInstance().getAdlGroup().getScreen(adlScreenName);

    // Specify a subtitle
    if (title != null) {
      setTitle(title);
    }

    // Customize the screen colors depending on the ADL
    View contentContainer = findViewById(ViewIds.contentContainer);
    String bgColor = screen.get("bgcolor");
    if (bgColor != null && !bgColor.equals("")) {
      // An unparseable color is skipped, and the layout's background stays.
      try {
        contentContainer.setBackgroundColor(AdlApp.parseColor(bgColor));
      } catch (IllegalArgumentException e) {
        // Ignore for now
      }
    }

    int textColor = 0xdeadbeef;
    String textColorStr = screen.get("textcolor");
    if (textColorStr != null && !textColorStr.equals("")) {
      try {
        // If parsing throws, textColor keeps its initial value and the empty view's color is not
        // changed.
        textColor = AdlApp.parseColor(textColorStr);
        TextView emptyText = ((TextView)findViewById(android.R.id.empty));
        emptyText.setTextColor(textColor);
      } catch (IllegalArgumentException e) {
        // Ignore for now
      }
    }

    if (screen.getUrl() != null && !screen.getUrl().equals("")) {
      getImageLoader().loadBackground(contentContainer, screen.getUrl());
    }

    // Built after textColor is settled, because the adapter receives it.
    adapter = new AdlListAdapter(this, this, screen, textColor);
    setListAdapter(adapter);

    // Setup context menu and item click listeners
    ListView lv = getListView();
    registerForContextMenu(getListView());
    lv.setOnItemClickListener(new AdlItemClickListener(this));

    // Set refresh button click listener
    Button refreshButton = (Button) findViewById(ViewIds.refreshButton);
    refreshButton.setOnClickListener(new ListRefreshClickListener(this));

    // Runs after setListAdapter because applySearchQuery uses adapter.
    handleIntent(intent);
  }

  @Override
  public boolean onSearchRequested() {
    return launchSearch(null);
  }

  private boolean launchSearch(String query) {
    Bundle bundle = new Bundle();
    // These keys are what onCreate reads back from APP_DATA, so the search result opens on this
    // screen with this title.
    bundle.putString("title", getTitle().toString());
    bundle.putString("adlScreen", screen.getKey());
    startSearch(query, false, bundle, false);
    return true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Typing a printable key such as 'a' opens search prefilled with "a", while other keys such as
    // Back go to the superclass.
    if (event.isPrintingKey()) {
      Character keyString = (char) event.getUnicodeChar();
      return launchSearch(keyString.toString());
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(MenuIds.listScreenMenu, menu);
    return true;
  }

  /* Handles item selections */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    if (item.getItemId() == ViewIds.searchMenuItem) {
      onSearchRequested();
      handled = true;
    } else {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  @Override
  protected void onNewIntent(Intent newIntent) {
    // Replace the stored intent so that later getIntent calls return the search intent.
    setIntent(newIntent);
    handleIntent(newIntent);
  }

  private void handleIntent(Intent intent) {
    String filter = null;
    // Any non-search intent passes a null filter, which also hides the results bar.
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      filter = intent.getStringExtra(SearchManager.QUERY);
    }

    applySearchQuery(filter);
  }

  final void applySearchQuery(String filter) {
    adapter.setFilter(filter);
    if (adapter.getCount() > 0) {
      getListView().setSelection(0);
      getListView().requestFocus();
    }

    View searchResultsBar = findViewById(ViewIds.searchResultsBar);
    TextView resultText = (TextView) findViewById(ViewIds.searchResultsText);
    if (filter != null) {
      // For filter "bus" with three matches this reads: 3 results for "bus".
      resultText.setText(adapter.getAdlCount() + " results for \"" + filter + "\"");
      searchResultsBar.setVisibility(View.VISIBLE);
    } else {
      searchResultsBar.setVisibility(View.GONE);
      resultText.setText("");
    }
  }
}
