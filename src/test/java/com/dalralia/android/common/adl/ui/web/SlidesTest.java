/*
 * Runs the demo's slides screen, a Gallery of linked images whose selection drives the title text
 * and a page control of dots. Tapping a slide opens its link in a WebActivity. A screen tab with
 * no links shows the empty container instead of the content.
 */
package com.dalralia.android.common.adl.ui.web;

import static com.dalralia.android.common.adl.ui.init.Screens.waitFor;
import static com.dalralia.android.common.adl.ui.web.WebScreens.screenIntent;
import static com.dalralia.android.common.adl.ui.web.WebScreens.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.SlidesActivity;
import com.dalralia.android.common.adl.ui.activity.WebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The sample's slides: title and dots follow the selection, a tap opens the link; no links, the empty view. */
@RunWith(RobolectricTestRunner.class)
public class SlidesTest {
  @Rule public final StubServerRule stub = new StubServerRule();

  @Test
  public void selectionMovesTitleAndDotsAndATapOpensTheLink() throws Exception {
    WebScreens.initDemo();
    SlidesActivity slides = start(screenIntent("slides"));
    Gallery gallery = slides.findViewById(ViewIds.gallery);
    TextView title = slides.findViewById(ViewIds.titleView);
    View dots = slides.findViewById(ViewIds.pageControl);
    assertEquals(View.GONE, slides.findViewById(ViewIds.emptyContainer).getVisibility());
    // The page control keeps its count and selection in private fields, read here by reflection; 2
    // is one dot per slide.
    assertEquals(2, (int) ReflectionHelpers.getField(dots, "pageCount"));
    // The title follows the gallery's selection callback, which may arrive later, so the test
    // waits for it.
    waitFor(() -> "Sunrise".equals(title.getText().toString()));

    gallery.setSelection(1);
    waitFor(() -> "Sunset".equals(title.getText().toString()));
    assertEquals(1, (int) ReflectionHelpers.getField(dots, "selectedIndex"));

    // Position 1 and id 1 are the second slide, matching the selection just made.
    gallery.performItemClick(gallery.getSelectedView(), 1, 1);
    Intent link = shadowOf(slides).getNextStartedActivity();
    assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
    assertEquals("http://127.0.0.1:8765/files/demo/slide2.png", link.getStringExtra("url"));
    assertEquals("Sunset", link.getStringExtra("title"));

    // A tab of the "media" screen that holds no links.
    Intent empty = screenIntent("media").putExtra("tabName", "Page");
    SlidesActivity none = start(new Intent(empty).setClassName(slides, SlidesActivity.class.getName()));
    // With no links, the empty container shows and the content container is hidden.
    assertEquals(View.VISIBLE, none.findViewById(ViewIds.emptyContainer).getVisibility());
    assertEquals(View.GONE, none.findViewById(ViewIds.contentContainer).getVisibility());
  }
}
