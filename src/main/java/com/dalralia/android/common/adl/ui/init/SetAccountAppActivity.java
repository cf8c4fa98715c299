/*
 * Shows the campaigns for the stored account in a filterable list, loaded by a CampaignLoader
 * dispatched with a "Loading" label. Search queries arrive as ACTION_SEARCH intents, either at
 * creation or through onNewIntent, and set the adapter's filter. A result bar shows the match
 * count, and clearSearch removes the filter. selectApp stores the chosen app name and restarts
 * initialization with a flush. showError and hideError swap the list container and the error
 * container.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.MenuIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;

public class SetAccountAppActivity extends AdlListActivity {
  CampaignAdapter accountAdapter;

  @Override
  public final int getLayoutId() {
    return LayoutIds.set_account_app;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();

    accountAdapter = new CampaignAdapter(this);
    setListAdapter(accountAdapter);
    // Handled before loading starts, so an activity launched by a search begins with its filter
    // set.
    handleIntent(intent);

    // Typing on the keyboard starts a local search instead of being ignored.
    setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);

    getListView().setOnItemClickListener(new SetAccountAppItemClickListener(this));
    Button clearButton = (Button)findViewById(ViewIds.clear_search_button);
    clearButton.setOnClickListener(new SetAccountAppClickListener(this));

    // load the campaign list for the stored account
    String accountId = AdlApp.getInstance().getPrefs().getString("account", "");
    CampaignLoader task = new CampaignLoader(accountId);
    dispatchAction(task, "Loading");
  }

  @Override
  public boolean onSearchRequested() {
    // Starts a local search with no initial query and an empty app-data bundle; returning true
    // marks the request handled.
    startSearch(null, false, new Bundle(), false);
    return true;
  }

  /*
   * Called when the Activity is created for the first time to populate the menu
   * options.
   *
   * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(MenuIds.set_account_app, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    if (item.getItemId() == ViewIds.search) {
      onSearchRequested();
      handled = true;
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Keeps getIntent pointing at the latest search instead of the launching intent.
    setIntent(intent);
    handleIntent(intent);
  }

  private void handleIntent(Intent intent) {
    String keyword = null;
    // Any other action yields a null keyword, which clears the filter and hides the result bar.
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      keyword = intent.getStringExtra(SearchManager.QUERY);
    }
    showSearchResult(keyword);
  }

  void clearSearch() {
    showSearchResult(null);
  }

  private void showSearchResult(String keyword) {
    accountAdapter.setFilter(keyword);
    View formView = findViewById(ViewIds.search_result_bar);
    TextView resultText = (TextView)findViewById(ViewIds.search_result_text);
    if (keyword != null) {
      // The count is read after setFilter, so three matches for "spa" read 3 results for "spa".
      int n = getListAdapter().getCount();
      StringBuilder sb = new StringBuilder();
      sb.append(String.valueOf(n)).append(" results for \"").append(keyword).append("\"");
      resultText.setText(sb.toString());
      formView.setVisibility(View.VISIBLE);
    } else {
      formView.setVisibility(View.GONE);
      resultText.setText("");
    }
  }

  // stores the chosen app and restarts initialization with a flushed cache
  void selectApp(String appName) {
    // Stored before InitActivity starts, together with op 2002 and a flush request.
    AdlApp.getInstance().getPrefs().putString("appname", appName);
    Intent intent = new Intent(this, AdlApp.getInstance().resolveActivityClass(InitActivity.class));
    intent.putExtra("op", 2002);
    intent.putExtra("flush", true);
    startActivity(intent);
    finish();
  }

  void showError(String message) {
    // The list is hidden while the error shows; hideError reverses both views.
    findViewById(ViewIds.list_container).setVisibility(View.GONE);
    View errorView = findViewById(ViewIds.error_container);
    TextView errorText = (TextView)findViewById(ViewIds.error_text);
    errorView.setVisibility(View.VISIBLE);
    errorText.setText(message);
  }

  void hideError() {
    findViewById(ViewIds.list_container).setVisibility(View.VISIBLE);
    findViewById(ViewIds.error_container).setVisibility(View.GONE);
  }
}
