/*
 * Shows a screen's links as a swipeable gallery of slides with a page indicator. Links come from
 * the screen found by the "adlScreen" extra, or, when "tabName" is given, from that screen's
 * applet with the same name. The PageControl is sized to the link count, and the content or empty
 * container is shown depending on whether any links exist. Click and selection listeners receive
 * this activity, and openLink opens a clicked slide's url.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.dalralia.android.common.adl.AdlApplet;
import com.dalralia.android.common.adl.AdlLink;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ui.view.PageControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a gallery of images and titles
 */
public class SlidesActivity extends AdlActivity {

  /**
   * Package-visible, so other classes in this package can reach them.
   */
  TextView titleView;
  PageControl pageControl;

  @Override
  public final int getLayoutId() { return LayoutIds.slidesLayout; }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Extract screen parameters
    Intent intent = getIntent();
    String title = intent.getStringExtra("title");
    String screenKey = intent.getStringExtra("adlScreen");
    String tabName = intent.getStringExtra("tabName");

    AdlSection screen = AdlApp.getInstance().getAdlGroup().getScreen(screenKey);

    List<AdlLink> links = null;
    // The first applet whose name equals tabName wins; with tabs "News" and "Photos" and tabName
    // "Photos", the Photos links are shown, and no match gives an empty list.
    if (tabName != null) {
      List<AdlApplet> tabs = screen.getApplets();
      for (AdlApplet tab : tabs) {
        if (tabName.equals(tab.getName())) {
          links = tab.getLinks();
          break;
        }
      }
      if (links == null) {
        links = new ArrayList<AdlLink>();
      }
    } else {
      links = screen.getLinks();
    }

    // Specify a subtitle
    if (title != null) {
      setTitle(title);
    }

    titleView = (TextView) findViewById(ViewIds.titleView);
    
    // Setup pageControl
    pageControl = (PageControl)findViewById(ViewIds.pageControl);
    // One page per link, so zero links give zero pages.
    pageControl.setPageCount(links.size());

    // Create gallery
    SlideAdapter adapter = new SlideAdapter(this, this, LayoutIds.slideLayout, links);
    Gallery g = (Gallery) findViewById(ViewIds.gallery);
    g.setAdapter(adapter);
    g.setOnItemClickListener(new SlideItemClickListener(this));
    // Makes the Gallery report selection changes while a fling is still moving, not only once it
    // stops.
    g.setCallbackDuringFling(true);
    g.setOnItemSelectedListener(new SlideSelectionListener(this));

    // Show the empty view when there are no slides
    View contentContainer = findViewById(ViewIds.contentContainer);
    View emptyContainer = findViewById(ViewIds.emptyContainer);
    if (links.size() > 0) {
      contentContainer.setVisibility(View.VISIBLE);
      emptyContainer.setVisibility(View.GONE);
    } else {
      contentContainer.setVisibility(View.GONE);
      emptyContainer.setVisibility(View.VISIBLE);
    }
  }

  // Opens the target of a clicked slide
  static void openLink(SlidesActivity activity, AdlLink link) {
    AdlApp.getInstance().openUrl(activity, link.getUrl(), link.getTitle());
  }
}
