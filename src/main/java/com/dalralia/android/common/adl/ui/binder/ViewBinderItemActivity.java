/*
 * Shows one binder item from the four string extras that BinderListActivity's View command puts on
 * the intent. Each part is hidden when its value is missing, and an add button is wired to
 * AddItemClickListener.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;

public class ViewBinderItemActivity extends AdlActivity {

  private String icon;
  String title;
  private String detail;
  String link;
  
  @Override
  public final int getLayoutId() {
    return LayoutIds.viewBinderItem;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // The extras may be null when the activity is started without them, and each check below
    // treats null and "" alike. The link bar is the one exception.
    final Intent intent = getIntent();
    icon = intent.getStringExtra("icon");
    title = intent.getStringExtra("title");
    detail = intent.getStringExtra("detail");
    link = intent.getStringExtra("link");

    ImageView iconImageView = (ImageView) findViewById(ViewIds.iconImage);
    if (icon == null || icon.equals("")) {
      // Don't show image view
      iconImageView.setVisibility(View.GONE);
    }
    else {
      // Load the image
      iconImageView.setVisibility(View.VISIBLE);
      // The image loader fills the view from the icon string, which is passed through unchanged.
      getImageLoader().loadImage(iconImageView, icon);
    }

    TextView titleTextView = (TextView) findViewById(ViewIds.titleText);
    if (title == null || title.equals("")) {
      // Don't show title view
      titleTextView.setVisibility(View.GONE);
    }
    else {
      // Display the title
      setTitle(title);
      titleTextView.setText(title);
      titleTextView.setVisibility(View.VISIBLE);
    }

    // Get reference to detail web view
    WebView detailWebView = (WebView) findViewById(ViewIds.detailView);
    if (detail == null || detail.equals("")) {
      detailWebView.setVisibility(View.GONE);
    }
    else {
      // Load the item detail
      detailWebView.loadDataWithBaseURL(null, detail, "text/html", "utf-8", null);
      detailWebView.setVisibility(View.VISIBLE);
    }
    
    // Show the link bar only when there is a link
    findViewById(ViewIds.linkBar).setVisibility(link == null ? View.GONE : View.VISIBLE);

    // Setup listeners
    Button addItemButton = (Button) findViewById(ViewIds.addItemButton);
    // Title and link are package-visible fields, unlike icon and detail, and the listener receives
    // this activity.
    addItemButton.setOnClickListener(
        new AddItemClickListener(this));
  }
}
