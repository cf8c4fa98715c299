/*
 * Builds and refreshes one cell of an icon grid: an inflated view holding an icon image and a text
 * label, or a plain blank view for filler cells. IconGridLayout creates each cell, places its view
 * in a table row, and later calls update through updateIcon. Every styling choice (icon size,
 * padding, shadow, label visibility, text color, image options) is read from the layout's
 * package-level fields at update time, so layout settings changed later reach a cell only on its
 * next update.
 */
package com.dalralia.android.common.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.ResourceIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.ui.image.ImageOptions;

final class IconGridCell {

    final IconGridLayout layout;
    private View view;
    /**
     * Path of the last requested image; it is null before the first load or after an update with
     * no path, so the same path loads again after a null one.
     */
    private String lastIconName;

    public IconGridCell(IconGridLayout layout) {
        this.layout = layout;
        view = new View(layout.getContext());
    }

    public IconGridCell(IconGridLayout layout, String path, int resId, String text, View.OnClickListener listener) {
        this.layout = layout;
        view = LayoutInflater.from(layout.getContext()).inflate(LayoutIds.iconGridCell, layout, false);
        update(path, resId, text);
        // Without a listener the cell stays non-focusable and keeps the inflated layout's own
        // background.
        if (listener != null) {
            view.setFocusable(true);
            view.setClickable(true);
            view.setBackgroundResource(ResourceIds.clickableBackground);
            view.setOnClickListener(listener);
        }
    }

    public final View getView() {
        return view;
    }

    public final void update(String path, int resId, String text) {
        ImageView image = (ImageView) view.findViewById(ViewIds.icon);
        // updateIcon always passes resId 0, so a null path from there hides the icon.
        if (resId == 0 && path == null) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);

            if (resId != 0) {
                image.setImageResource(resId);
            }

            // Only load the image when the path changed since the last update.
            if (path != null && (lastIconName == null || !lastIconName.equals(path))) {
                ImageOptions options = new ImageOptions();
                options.setShowShadow(layout.textShadow);
                options.setChangeColor(layout.stretchCells);
                options.setColor(layout.clearIndex);
                ((AdlActivity) layout.getContext()).getImageLoader().loadImage(image, path, options);
            }

            lastIconName = path;
            // Size is reset from the layout on each update; with shadow on, 10 px are added to
            // each dimension, so a 60 px icon becomes 70 by 70.
            image.getLayoutParams().width = layout.iconWidth;
            image.getLayoutParams().height = layout.iconHeight;
            if (layout.textShadow) {
                image.getLayoutParams().width += 10;
                image.getLayoutParams().height += 10;
            }

            // The default of -1 leaves the image's existing padding untouched.
            if (layout.iconPadding >= 0) {
                image.setPadding(layout.iconPadding, layout.iconPadding, layout.iconPadding, layout.iconPadding);
            }
        }

        TextView label = (TextView) view.findViewById(ViewIds.label);
        if (layout.showLabels) {
            label.setVisibility(View.VISIBLE);
            label.setText(text);
            if (layout.textShadow) {
                label.setShadowLayer(1, 1, 1, 0xff000000);
            }
        } else {
            label.setVisibility(View.GONE);
        }

        if (layout.textColor != 0xdeadbeef) {
            label.setTextColor(layout.textColor);
        }
    }

}
