/*
 * Screen listing the binder: BinderAdapter combines the saved items and the catalog items that
 * onCreate loads through BinderItem. Each button and each dialog answer is handled by a small
 * listener class that holds this activity and calls back into its package-visible members
 * (adapter, applyFilter, emailBrochure, dispatchAction, and the selection fields). A delete goes
 * in this order: the context menu records the selected item, dialog 3 shows its title, and
 * DeleteConfirmListener reads the recorded link and type. Search queries arrive as intents and
 * reach applyFilter, which filters the adapter and updates the results bar.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.MenuIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.errors.ErrorMessages;
import com.dalralia.android.common.errors.StringUtils;

import java.util.List;

public class BinderListActivity extends AdlListActivity {

  /**
   * Log tag used when a context menu command fails.
   */
  static final String TAG = BinderListActivity.class.getName();

  BinderAdapter adapter;

  /**
   * Selection recorded by the Delete menu command. onPrepareDialog reads the title, and
   * DeleteConfirmListener reads the link and view type. All three are kept in the instance state
   * so they survive recreation.
   */
  private String selectedTitle;
  String selectedLink;
  int selectedType;

  @Override
  public final int getLayoutId() {
    return LayoutIds.binderList;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Starts with the error bar hidden and the results bar hidden (a null query), so a filter or
    // error from earlier is not shown.
    showContent();
    updateResultsLabel(null, 0);

    // The title stays at its default when the app definition has no "my-binder-name".
    final String title =
        AdlApp.getInstance().getAdlDefinition().getString("my-binder-name");
    if (title != null) {
      setTitle(title);
    }
    // Restores the selection before any dialog is rebuilt, so a delete dialog reopened after
    // rotation still names and deletes the same item.
    if (savedInstanceState != null) {
      selectedTitle = savedInstanceState.getString("selectedItemTitle");
      selectedLink = savedInstanceState.getString("selectedItemLink");
      selectedType = savedInstanceState.getInt("selectedItemType");
    }

    // The adapter must exist before handleIntent, because applyFilter calls adapter.setFilter and
    // adapter.getCount.
    adapter = new BinderAdapter(this, this);
    setListAdapter(adapter);

    // Handle intent with data
    handleIntent(getIntent());

    ListView listView = getListView();
    // Registration lets both a long press and ItemClickListener's showContextMenuForChild open the
    // binder context menu.
    registerForContextMenu(getListView());

    // Setup listeners
    listView.setOnItemClickListener(new ItemClickListener(this));

    Button refreshButton = (Button) findViewById(ViewIds.refreshButton);
    refreshButton.setOnClickListener(new RefreshClickListener(this));
    Button emailButton = (Button) findViewById(ViewIds.emailButton);
    emailButton.setOnClickListener(new EmailClickListener(this));
    Button saveButton = (Button) findViewById(ViewIds.saveButton);
    saveButton.setOnClickListener(new SaveClickListener(this));
    Button clearButton = (Button) findViewById(ViewIds.clearButton);
    clearButton.setOnClickListener(new ClearClickListener(this));
    Button loadButton = (Button) findViewById(ViewIds.loadButton);
    loadButton.setOnClickListener(new LoadClickListener(this));

    // Load initial binder data
    try {
      // Any failure while loading or setting the items, such as malformed stored JSON, replaces
      // the list content with the error bar.
      final List<BinderItem> catalogItems = BinderItem.loadCatalogItems();
      final List<BinderItem> savedItems = BinderItem.loadSavedItems();
      adapter.setItems(savedItems, catalogItems);

      // The info dialog appears only when both lists are empty. A single item in either list
      // suppresses it.
      if ((savedItems == null || savedItems.size() == 0) && (catalogItems == null || catalogItems.size() == 0)) {
        showDialog(1);  // display info
      }
    } catch (Exception e) {
      showError(ErrorMessages.getUserMessage(e));
    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("selectedItemTitle", selectedTitle);
    outState.putString("selectedItemLink", selectedLink);
    outState.putInt("selectedItemType", selectedType);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onSearchRequested() {
    // Opens the search UI with no starting text.
    return performSearch(null);
  }

  private boolean performSearch(String search) {
    // The search UI gets no preselected text, an empty app-data bundle and no global search. A
    // submitted query comes back as an ACTION_SEARCH intent handled by handleIntent.
    startSearch(search, false, new Bundle(), false);
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Typing a printable key starts a search that is prefilled with that character; for example,
    // pressing "p" opens search with "p".
    if (event.isPrintingKey()) {
      return performSearch("" + (char) event.getUnicodeChar());
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onNewIntent(Intent intent) {
    // Replaces the stored intent so that later getIntent calls see this search, not the launch
    // intent.
    setIntent(intent);
    handleIntent(intent);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(MenuIds.binderOptions, menu);
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    if (item.getItemId() == ViewIds.menuSearch) {
      onSearchRequested();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreateContextMenu(final ContextMenu menu, final View v,
      final ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    getMenuInflater().inflate(MenuIds.binderContext, menu);
    AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // The menu info id, cast to int, is used as the adapter index. The header is set only when an
    // item is found at that index.
    BinderItem item = (BinderItem) adapter.getItem((int)adapterMenuInfo.id);
    if (item != null) {
      menu.setHeaderTitle(item.title);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onContextItemSelected(final MenuItem item) {
    try {
      AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
      // The view type is read at the same index as the item and kept for the delete task along
      // with the link.
      int viewType = adapter.getItemViewType((int)menuInfo.id);
      BinderItem binderItem = (BinderItem) adapter.getItem((int)menuInfo.id);
      if (item.getItemId() == ViewIds.menuOpen) {
        AdlApp.getInstance().openUrlWithSharing(this, binderItem.link, binderItem.title, false);
        return true;
      }
      else if (item.getItemId() == ViewIds.menuView) {
        // getActivityClass resolves which activity class to start. The extra keys match the ones
        // ViewBinderItemActivity reads.
        Intent intent = new Intent(this, AdlApp.getInstance().getActivityClass(ViewBinderItemActivity.class));
        intent.putExtra("icon", binderItem.icon);
        intent.putExtra("title", binderItem.title);
        intent.putExtra("detail", binderItem.detail);
        intent.putExtra("link", binderItem.link);
        startActivity(intent);
        return true;
      }
      else if (item.getItemId() == ViewIds.menuDelete) {
        // The selection must be stored before showDialog(3), because onPrepareDialog runs before
        // the dialog appears and reads selectedTitle.
        selectedTitle = binderItem.title;
        selectedLink = binderItem.link;
        selectedType = viewType;
        showDialog(3);
        return true;
      }
      return super.onContextItemSelected(item);
    } catch (Exception e) {
      Log.e(TAG, "Error occurred while invoking menu command", e);
      Toast.makeText(this, ErrorMessages.getUserMessage(e), Toast.LENGTH_LONG).show();
      return false;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    // Each dialog id is built here, once per id. Text that depends on the current selection is set
    // in onPrepareDialog instead.
    Dialog dialog;
    AlertDialog.Builder builder;
    switch(id) {
    case 1:
      // Falls back to "Binder" and built-in help text when the app definition has no name or help.
      String name = AdlApp.getInstance().getAdlDefinition().getString("my-binder-name");
      if (name == null) {
        name = "Binder";
      }
      String help = AdlApp.getInstance().getAdlDefinition().getString("my-binder-help");
      if (help == null) {
        // With no definition values the text reads "Binder works like your own custom folder...
        // choosing \"Add to Binder\"...".
        help = name + " works like your own custom folder. You can add items to this binder from any documents, videos or news screen by simply clicking on an item and choosing \"Add to " + name + "\". You can then share your custom folder with others.";
      }
      builder = new AlertDialog.Builder(this);
      builder.setTitle("Info");
      builder.setMessage(help);
      builder.setPositiveButton("Ok", new InfoOkListener(this));
      dialog = builder.create();
      break;
    case 2:
      builder = new AlertDialog.Builder(this);
      builder.setMessage("Clear all saved and local items?");
      builder.setPositiveButton("Yes", new ClearConfirmListener(this));
      builder.setNegativeButton("No", new ClearCancelListener(this));
      dialog = builder.create();
      break;
    case 3:
      builder = new AlertDialog.Builder(this);
      builder.setMessage("Delete item?");
      builder.setPositiveButton("Yes", new DeleteConfirmListener(this));
      builder.setNegativeButton("No", new DeleteCancelListener(this));
      dialog = builder.create();
      break;
    case 4:
      builder = new AlertDialog.Builder(this);
      builder.setMessage("Unsaved items exist.  Do you want to save to server before sending email?");
      // "Yes" saves through SaveItemsTask(1), and "No" emails at once without saving.
      builder.setPositiveButton("Yes", new SaveConfirmListener(this));
      builder.setNegativeButton("No", new EmailConfirmListener(this));
      dialog = builder.create();
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
    case 3:
      AlertDialog alertDialog = (AlertDialog) dialog;
      // The cached delete dialog is given new text each time it opens; for example, a selected
      // title "Pump Guide" shows Delete item "Pump Guide"?.
      alertDialog.setMessage("Delete item \"" + selectedTitle + "\"?");
      break;
    default:
      // No need to modify
      break;
    }
  }

  /**
   * Handles the incoming intent.
   */
  private void handleIntent(final Intent intent) {
    // Any intent that is not a search leaves query null, so applyFilter(null) clears the filter.
    String query = null;
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      // Handle standard search
      query = intent.getStringExtra(SearchManager.QUERY);
    } 
    applyFilter(query);
  }

  final void applyFilter(final String query) {
    adapter.setFilter(query);
    // The count is read after setFilter, so the label shows the number of filtered items.
    updateResultsLabel(query, adapter.getCount());
  }

  private void updateResultsLabel(final String query, final int numResults) {
    final View resultsLabelBar =
        findViewById(ViewIds.resultsLabelBar);
    final TextView resultsLabel =
        (TextView) findViewById(ViewIds.resultsLabel);
    // A blank or whitespace-only query hides the bar. Otherwise, for example, query "pump" with 3
    // matches shows 3 results for "pump".
    if (query == null || query.trim().length() <= 0) {
      resultsLabelBar.setVisibility(View.GONE);
      resultsLabel.setText("");
    } else {
      resultsLabel.setText(numResults + " results for \"" + query + "\"");
      resultsLabelBar.setVisibility(View.VISIBLE);
    }
  }

  final void emailBrochure() {
    // Send email with the brochure items as HTML
    String subject =
        AdlApp.getInstance().getAdlDefinition().getString("my-binder-email-subject");
    // A missing or empty definition value falls back to the default subject.
    if (subject == null || subject.equals("")) {
      subject = "Your Personalized Brochure";
    }
    final StringBuilder sb = new StringBuilder();
    // The body is HTML: an escaped user name, then one list entry per saved item followed by one
    // per catalog item. Each entry uses the escaped link from toHtmlLink.
    sb.append("<p>")
    .append(StringUtils.escapeXml(AdlApp.getInstance().getUserData().getUserName()))
    .append(" has sent you a customized e-brochure with items that are of most interest to you.")
    .append("</p>\n")
    .append("<ul>\n");
    for (final BinderItem item : adapter.getSavedItems()) {
      sb.append("<li>").append(item.toHtmlLink()).append("</li>\n");
    }
    for (final BinderItem item : adapter.getCatalogItems()) {
      sb.append("<li>").append(item.toHtmlLink()).append("</li>\n");
    }
    sb.append("</ul>\n");
    AdlApp.getInstance().sendHtmlEmail(this, subject, sb.toString());
  }

  final void showError(final String message) {
    // Hides the list content and shows the message in the error bar. showContent does the reverse.
    findViewById(ViewIds.content).setVisibility(View.GONE);
    final View errorsBar = findViewById(ViewIds.errorsBar);
    final TextView errorsLabel = (TextView) findViewById(ViewIds.errorsLabel);
    errorsBar.setVisibility(View.VISIBLE);
    errorsLabel.setText(message);
  }

  final void showContent() {
    findViewById(ViewIds.content).setVisibility(View.VISIBLE);
    findViewById(ViewIds.errorsBar).setVisibility(View.GONE);
  }
}
