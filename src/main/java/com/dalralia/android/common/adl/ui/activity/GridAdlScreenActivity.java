/*
 * Draws an ADL screen as a grid of icons over a background image chosen for the current
 * orientation. The screen named by the adlScreen extra supplies the layout mode, the column count
 * and its sections. Each section that is not hidden becomes a blank cell when its type is filler,
 * or otherwise an icon whose click listener is built from that section.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.OrientationLabels;
import com.dalralia.android.common.ui.view.IconGridLayout;

import java.util.List;

public class GridAdlScreenActivity extends AdlActivity {
	@Override
	public final int getLayoutId() {
		return LayoutIds.grid_adl_screen;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String adlScreenId = intent.getStringExtra("adlScreen");
		AdlSection adlScreen = AdlApp.getInstance().getAdlGroup().getScreenById(adlScreenId);
		
		String hideLabels = adlScreen.get("hidelabels");
		// Only the exact string "1" sets a flag. A null value, "true" or "0" all leave it off, and
		// the same test applies to every flag below.
		boolean isHideLabels = (hideLabels != null && hideLabels.equals("1"));
		
		String disableIconShadow = adlScreen.get("disable-icon-shadow");
		boolean isDisableIconShadow = (disableIconShadow != null && disableIconShadow.equals("1"));
		
		if(title != null)
			setTitle(title);

		// get color settings
		Applet app = AdlApp.getInstance().getAdlGroup();
		if(app.getScreensForeground() != null) {
			try {
				AdlApp.parseColor(app.getScreensForeground());
			}
			catch(IllegalArgumentException e) {
			}
		}
		
		// set background color and load image
		View backgroundLayout = findViewById(ViewIds.main_layout);
		// The layout is made opaque black before the orientation-specific background image is
		// requested.
		backgroundLayout.setBackgroundColor(0xff000000);
		String url = OrientationLabels.chooseLabel(this, AdlApp.getInstance().getAdlGroup().getUrlLandscape(), AdlApp.getInstance().getAdlGroup().getUrlPortrait());
		getImageLoader().loadBackground(backgroundLayout, url);
		
		// set up and clear icon grid
		IconGridLayout grid = (IconGridLayout) findViewById(ViewIds.icon_grid);
		grid.setShowLabels(!isHideLabels);
		grid.setTextShadow(!isDisableIconShadow);
		grid.removeAllViews();

		// default grid layout mode and columns
		if(adlScreen.getType().equalsIgnoreCase("cross")) {
			grid.setLayoutMode(2);
		}
		else if(adlScreen.getType().equalsIgnoreCase("plus")) {
			grid.setLayoutMode(1);
		}
		else {
			grid.setLayoutMode(0);
			grid.setColumns(adlScreen.getColumns());
		}

		// adl sections
		for(AdlSection category : (List<AdlSection>) adlScreen.getSections()) {
			String strHidden = category.get("hidden");
			boolean hidden = (strHidden != null && strHidden.equals("1"));
			String categoryHideLabels = category.get("hidelabels");
			// Each section's own hidelabels value replaces the screen-level flag. A section
			// without the key therefore shows its name even when the screen hides labels, while
			// grid.setShowLabels keeps the screen value set above.
			isHideLabels = (categoryHideLabels != null && categoryHideLabels.equals("1"));
			String disableCategoryAction = category.get("disableaction");
			boolean isDisableCategoryAction = (disableCategoryAction != null && disableCategoryAction.equals("1"));
			
			if(!hidden) {
				if(category.getType().equalsIgnoreCase("filler")) {
					grid.addEmptyCell();
				}
				else {
					String iconUrl = OrientationLabels.chooseLabel(grid.getContext(), category.getIconLandscape(), category.getIconPortrait());
					// A hidden label is passed as an empty string, not null.
					String name = isHideLabels ? "" : category.getName();
					// A null listener is passed when the section's disableaction is "1".
					grid.addIcon(iconUrl, 0, name, isDisableCategoryAction ? null : new GridItemClickListener(this, category));
				}
			}
		}
		
		// Called once, after every section has been added.
		grid.fillLastRow();
	}
}
