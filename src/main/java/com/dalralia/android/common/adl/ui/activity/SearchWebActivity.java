/*
 * Shows a search field above a WebView that loads a search URL built from the "url" extra and the
 * field text. The field text is saved in onSaveInstanceState and restored in onCreate before the
 * first load, so a recreated activity reloads the same search. The button and download listeners
 * receive this activity.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutIds;

import java.net.URLEncoder;

/**
 * Display a search box that allows the user to make search requests to a Web api.
 */
public class SearchWebActivity extends AdlActivity {

  static final String TAG = SearchWebActivity.class.getName();
  private WebView webView;
  private String url;
  EditText searchField;

  @Override
  public final int getLayoutId() { return LayoutIds.searchWebLayout; }

  @Override
  public void onCreate(Bundle savedIntenceState) {
    super.onCreate(savedIntenceState);

    // Specify a subtitle
    String title = getIntent().getExtras().getString("title");
    // getExtras() is dereferenced, so the starting intent must carry extras.
    url = getIntent().getExtras().getString("url");
    if (title != null) {
      setTitle(title);
    }

    searchField = (EditText) findViewById(ViewIds.searchField);

    ImageButton searchButton = (ImageButton) findViewById(ViewIds.searchButton);
    searchButton.setOnClickListener(new SearchButtonClickListener(this));

    webView = (WebView) findViewById(ViewIds.webView);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setPluginsEnabled(true);
    webView.setDownloadListener(new SearchDownloadListener(this));

    // Restore the search query
    if (savedIntenceState != null) {
      // On first launch there is no saved state and the field is empty, so the base url loads.
      searchField.setText(savedIntenceState.getCharSequence("search"));
    }

    // Perform a search
    String searchText = searchField.getText().toString().trim();
    loadSearchUrl(searchText);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putCharSequence("search", searchField.getText());
  }

  final void loadSearchUrl(String searchText) {
    String loadUrl = url;
    if (searchText != null && searchText.trim().length() > 0) {
      // Trimmed text is form-encoded, so base plus " a b " becomes base?q=a+b, and blank text
      // loads the base url unchanged.
      loadUrl = url + "?q=" + URLEncoder.encode(searchText.trim());
    }

    AdlApp.getInstance().createHttpClientFactory();

    getTitle().toString();
    webView.loadUrl(loadUrl);
  }
}
