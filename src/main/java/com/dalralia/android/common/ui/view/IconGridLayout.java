/*
 * Arranges icon cells into a table, starting a new TableRow whenever the last row already holds
 * the configured number of columns. Callers set options (columns, layout mode, labels, shadow,
 * color, size, padding) first, then add icons or empty cells, and may pad the final row with
 * fillLastRow. Cells read these options when built, and the cells list keeps them in add order so
 * updateIcon can reach one by index.
 */
package com.dalralia.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;

public class IconGridLayout extends TableLayout {
    private int layoutMode = 0;
    private int columns = 2;
    // 0xdeadbeef marks "no custom text color".
    int textColor = 0xdeadbeef;
    boolean showLabels = true;
    boolean textShadow = true;
    int iconPadding = -1;
    int clearIndex;
    boolean stretchCells;
    int iconWidth;
    int iconHeight;
    /**
     * Holds icon cells and empty cells only; spacer views from layout modes 1 and 2 are not added
     * here, so indices count cells, not table slots.
     */
    private List cells = new ArrayList();

    public IconGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Icons default to 160 px square when the masked screen-layout size value is 3 or more,
        // otherwise 60 px.
        boolean tablet = (context.getResources().getConfiguration().screenLayout & 0x0f) >= 3;
        if (tablet) {
            iconWidth = 160;
            iconHeight = 160;
        } else {
            iconWidth = 60;
            iconHeight = 60;
        }
    }

    public final void addIcon(String path, int resId, String text, OnClickListener listener) {
        // Layout modes 1 and 2 put a blank spacer cell before each icon (mode 2 not before the first).
        if (layoutMode == 1 || layoutMode == 2 && getChildCount() > 0) {
            addCellView(new View(getContext()));
        }
        IconGridCell cell = new IconGridCell(this, path, resId, text, listener);
        cells.add(cell);
        addCellView(cell.getView());
    }

    public final void updateIcon(int i, String path, String text) {
        ((IconGridCell) cells.get(i)).update(path, 0, text);
    }

    public final void addEmptyCell() {
        IconGridCell cell = new IconGridCell(this);
        cells.add(cell);
        addCellView(cell.getView());
    }

    public final void fillLastRow() {
        if (getChildCount() > 0) {
            TableRow row = (TableRow) getChildAt(getChildCount() - 1);
            // Empty cells join the cells list too and take indices; if the row already has columns
            // or more views, nothing is added.
            while (row.getChildCount() < columns) {
                addEmptyCell();
            }
        }
    }

    public final void setLayoutMode(int mode) {
        layoutMode = mode;
        // Both spacer modes force three columns, so a later setColumns call overrides this.
        if (layoutMode == 1 || layoutMode == 2) {
            columns = 3;
        }
    }

    public final void setColumns(int columns) {
        this.columns = columns;
    }

    public final void setTextColor(int color) {
        textColor = color;
    }

    public final void setShowLabels(boolean show) {
        showLabels = show;
    }

    public final void setTextShadow(boolean shadow) {
        textShadow = shadow;
    }

    public final void useSmallIconWidth() {
        iconWidth = 36;
    }

    public final void useSmallIconHeight() {
        iconHeight = 36;
    }

    public final void useCompactPadding() {
        iconPadding = 6;
    }

    public final void enableStretch() {
        stretchCells = true;
    }

    public final void resetClearIndex() {
        clearIndex = -1;
    }

    /**
     * Drops the cells with their views, so updateIcon indexes the cells added afterwards.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        cells.clear();
    }

    private void addCellView(View view) {
        TableRow row = null;
        if(getChildCount() > 0) {
            row = (TableRow)getChildAt(getChildCount() - 1);
        }
        // Rows fill up to columns before a new one is started; -1 and -2 are MATCH_PARENT and
        // WRAP_CONTENT.
        if(row == null || row.getChildCount() >= columns) {
            row = new TableRow(getContext());
            addView(row, new LayoutParams(-1, -2));
        }

        // Zero width with weight 1 makes every view in a row share the row's width equally.
        row.addView(view, new TableRow.LayoutParams(0, -2, 1.0F));
    }
}
