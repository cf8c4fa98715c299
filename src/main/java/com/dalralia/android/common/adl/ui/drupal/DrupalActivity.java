/*
 * Builds a grid of tappable content-type icons for one screen of the loaded definition and hands a
 * tapped entry to the node list screen. onCreate looks the screen up by the id in the intent,
 * reads three comma-separated properties (labels, term ids and icon URLs) and pairs them by
 * position into DrupalItem objects. setupIconGrid turns each item into an icon with a
 * DrupalItemClickListener, which calls back into openNodeList with that item. openNodeList passes
 * the label, screen key, term id and icon URL on as extras under the keys the node list reads.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.OrientationLabels;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.errors.StringUtils;
import com.dalralia.android.common.ui.view.IconGridLayout;

import java.util.List;

/**
 * Displays the Drupal content types as an icon grid.
 */
public class DrupalActivity extends AdlActivity {
    /** Marks that no custom label color is set. */
    private static final int NO_LABEL_COLOR = 0xDEADBEEF;

    /**
     * Resolved in onCreate; setupIconGrid and openNodeList both read it, so they rely on onCreate
     * having run first.
     */
    private AdlSection screen;
    /**
     * True only when hidelabels is exactly "1"; any other value, or no property, shows labels.
     */
    private boolean hideLabels;
    
    /**
     * One entry per position in the three parallel lists, in the order they were listed.
     */
    private DrupalItem[] items;
    
    @Override
    public final int getLayoutId() {
        return LayoutIds.drupal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String screenId = intent.getStringExtra("adlScreen");

        // screen is used right away below, so the adlScreen extra has to name a screen that exists
        // in the group.
        this.screen = AdlApp.getInstance().getAdlGroup().getScreenById(screenId);

        // Check for labels
        String hideLabelsStr = screen.get("hidelabels");
        hideLabels = hideLabelsStr != null && hideLabelsStr.equals("1");

        if (title != null) {
            setTitle(title);
        }
        
        // Load the icon, labels, and IDs from the definition
        String contentLabels = screen.get("contentlabels");
        // All three properties are required; a missing one stops the activity with an exception
        // rather than building a partial grid.
        if (contentLabels == null) {
            throw new IllegalArgumentException("Drupal screen is missing contentlabels property");
        }
        String contentTypeTids = screen.get("contenttypetids");
        if (contentTypeTids == null) {
            throw new IllegalArgumentException("Drupal screen is missing contenttypetids property");
        }
        String contentIcons = screen.get("contenticons");
        if (contentIcons == null) {
            throw new IllegalArgumentException("Drupal screen is missing contenticons property");
        }
        List<String> labelList = StringUtils.splitOn(contentLabels, ',');
        List<String> tidList = StringUtils.splitOn(contentTypeTids, ',');
        List<String> iconList = StringUtils.splitOn(contentIcons, ',');
        
        // Each item takes the i-th element of every list, so all three must be the same length;
        // for example, three labels with two term ids is rejected.
        if (tidList.size() != labelList.size() ||
            tidList.size() != iconList.size()) {
            throw new IllegalArgumentException("Unequal number of elements in contentlabels, contenttypetids, and contenticons");
        }
        
        items = new DrupalItem[tidList.size()];
        for (int i = 0; i < items.length; i++) {
            // DrupalItem's constructor takes the icon, then the label, then the term id, which is
            // not the order the properties are read in.
            items[i] = new DrupalItem(iconList.get(i), labelList.get(i), tidList.get(i));
        }

        // finish() only marks this activity to close; the node list is then started for the single
        // entry, and the rest of onCreate still runs.
        if (items.length == 1) {
            /*
             * Automatically open it if there is only one item (bypass
             * the icon grid layout).
             */
            finish();
            openNodeList(items[0]);
        }

        final View iconGridView = findViewById(ViewIds.content);
        iconGridView.setBackgroundColor(Color.BLACK);
        
        // The background is one of the group's two URLs, landscape or portrait, as
        // OrientationLabels chooses for this activity.
        String label = OrientationLabels.chooseLabel(this, 
                AdlApp.getInstance().getAdlGroup().getUrlLandscape(), 
                AdlApp.getInstance().getAdlGroup().getUrlPortrait());
        getImageLoader().loadBackground(iconGridView, label);
        
        setupIconGrid();
    }

    /**
     * This method sets up the icon grid.
     */
    private void setupIconGrid() {
        Applet adlGroup = AdlApp.getInstance().getAdlGroup();
        IconGridLayout iconGrid = (IconGridLayout) findViewById(ViewIds.icon_grid);

        // Clearing first means running setup again does not append a second set of icons.
        iconGrid.removeAllViews();
        iconGrid.setLayoutMode(0);
        
        iconGrid.setColumns(3);
        iconGrid.setShowLabels(!hideLabels);
        
        // Check if the shadow should be hidden
        String disableShadowStr = screen.get("disable-icon-shadow");
        // The text shadow stays on unless disable-icon-shadow is exactly "1".
        iconGrid.setTextShadow(disableShadowStr == null || !disableShadowStr.equals("1"));
        
        // Check for custom text label color
        int labelColor = NO_LABEL_COLOR;
        // The group's screens foreground colour is parsed only if present; an unparsable value is
        // ignored and the grid keeps its default text colour.
        if (adlGroup.getScreensForeground() != null) {
            try {
                labelColor = AdlApp.parseColor(adlGroup.getScreensForeground()); 
            } catch (NumberFormatException e) {
                // Do nothing
            }
        }
        // The sentinel still being here means no colour was parsed, so the grid's own text colour
        // is left alone.
        if (labelColor != NO_LABEL_COLOR) {
            iconGrid.setTextColor(labelColor);
        }
        
        for (final DrupalItem item : items) {
            // Create a listener for the button
            android.view.View.OnClickListener clickListener = new DrupalItemClickListener(this, item);

            iconGrid.addIcon(item.getIconUrl(), 
                    0, 
                    item.getLabel(),
                    clickListener);
        }

        iconGrid.fillLastRow();
    }
    
    /**
     * Opens the node list with the given drupal item.
     */
    final void openNodeList(final DrupalItem item) {
        // The target class comes from AdlApp.getActivityClass rather than being used directly.
        Intent nodeListIntent = new Intent(this, 
                AdlApp.getInstance().getActivityClass(DrupalNodeListActivity.class));
        nodeListIntent.putExtra("title", item.getLabel());
        // Only the screen key is passed; the node list resolves the screen again from it.
        nodeListIntent.putExtra("adlScreen", screen.getKey());
        nodeListIntent.putExtra("contentTid", item.getTid());
        nodeListIntent.putExtra("contentIconUrl", item.getIconUrl());
        startActivity(nodeListIntent);
    }
}
