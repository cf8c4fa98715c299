/*
 * Displays one config container as a frame whose children are rebuilt by refresh. The constructor
 * builds a ConfigSelection and registers a listener on it, so every change to the selection calls
 * refresh again. The spec container's bounds decide whether the view can take focus and whether a
 * product layout is drawn, and a quantity badge is always added last, on top.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.graphics.Color;
import android.graphics.Rect;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalralia.android.common.ResourceIds;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

/**
 * A view that draws a single container of the config graph.
 */
public final class ConfigItemView extends FrameLayout {

  private AdlActivity activity;
  private ConfigDocument config;
  private ConfigSelection selection;
  private Rect bounds;


  public ConfigItemView(AdlActivity activity, ConfigDocument config, Item specParent, Item tree, Container specTarget, Container target, boolean clickable) {
    super(activity);
    this.activity = activity;
    this.config = config;
    this.selection = new ConfigSelection(config, specParent, tree, specTarget, target);
    this.selection.addChangeListener(new ConfigItemViewListener(this));

    // Bounds are read from the spec container, not from the config container.
    this.bounds = ChassisFactory.parseRect(this.selection.getSpecContainer().getProperty("iphonexywh"));
    // Missing or empty bounds turn off focus and clicking, which also makes isSelectable return
    // false.
    if (this.bounds == null || this.bounds.width() <= 0 || this.bounds.height() <= 0) {
      clickable = false;
    } else {
      // If the "rotate-layout" property exists on the top item, the width/height of the
      // bounds are transposed.
      String val = config.getTopItem().getProperty("rotate-layout");
      // Any non-empty value triggers the swap.
      if (val != null && !val.equals("")) {
        // Width is saved first because width() is derived from right, which is overwritten next;
        // e.g. left 10, top 20, width 100, height 40 gives right 50 and bottom 120.
        int w = this.bounds.width();
        this.bounds.right = this.bounds.height() + this.bounds.left;
        this.bounds.bottom = w + this.bounds.top;
      }
    }

    if (clickable) {
      this.setFocusable(true);
      this.setFocusableInTouchMode(true);
      this.setClickable(true);
      this.setForeground(this.getResources().getDrawable(ResourceIds.focusForeground));
    }

    // Builds the children for the first time; later rebuilds come from the selection's change
    // listener.
    this.refresh();
  }


  public final Rect getBounds() {
    return bounds;
  }


  /**
   * Returns the object that is responsible for the selection represented by this view.
   */
  public final ConfigSelection getSelection() {
    return selection;
  }


  /**
   * False for views that lost focusability in the constructor, and for containers carrying the
   * power tag.
   */
  public final boolean isSelectable() {
    return isFocusable() && !selection.hasPowerTag();
  }


  /**
   * Updates this view to use the given new config.
   */
  public final void updateConfig(Spec config) {
    this.selection.reconfigure(config);
    this.refresh();
  }


  final void refresh() {
    // Clears earlier children so that repeated refreshes do not stack layouts and badges.
    removeAllViews();

    if (this.bounds != null && this.selection.hasSelectedItems()) {
      // Only the first selected item is drawn, and its spec item is found by id in the base spec.
      Item item = (Item) this.selection.getContainer().getItems().get(0);
      Item specItem = this.config.getBaseSpec().getItem(item.getId());
      ProductLayoutView pv = new ProductLayoutView(this.activity, this.config, specItem, item, this.bounds, false, false, false, true);
      pv.setLayoutParams(new LayoutParams(
        FrameLayout.LayoutParams.FILL_PARENT,
        FrameLayout.LayoutParams.FILL_PARENT
      ));

      this.addView(pv);
    }

    TextView badge = new TextView(this.getContext());
    badge.setBackgroundResource(ResourceIds.badgeBackground);
    // The badge is added even with no selection, showing the quantity sum, e.g. "0".
    badge.setText("" + this.selection.getContainer().getQuantitySum());
    badge.setTextColor(Color.WHITE);
    badge.setTextSize(10);
    badge.setLayoutParams(new LayoutParams(
      FrameLayout.LayoutParams.WRAP_CONTENT,
      FrameLayout.LayoutParams.WRAP_CONTENT
    ));
    this.addView(badge);
    this.invalidate();
  }
}
