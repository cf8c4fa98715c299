package com.dalralia.android.common.adl.ui.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost records tabs without building their indicator views; this one also adds an
 * indicator (icon and title, as the platform's) to the tab widget, so code that decorates it runs.
 */
@Implements(TabHost.class)
public class TabIndicatorShadow extends ShadowTabHost {
  @RealObject
  private TabHost host;

  @Implementation
  @Override
  protected void addTab(TabHost.TabSpec spec) {
    super.addTab(spec);
    LinearLayout indicator = new LinearLayout(host.getContext());
    ImageView icon = new ImageView(host.getContext());
    icon.setId(android.R.id.icon);
    TextView title = new TextView(host.getContext());
    title.setId(android.R.id.title);
    title.setText(org.robolectric.shadow.api.Shadow.<ShadowTabSpec>extract(spec).getIndicatorLabel());
    indicator.addView(icon);
    indicator.addView(title);
    getTabWidget().addView(indicator);
  }
}
