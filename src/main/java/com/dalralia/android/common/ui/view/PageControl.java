package com.dalralia.android.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dalralia.android.common.StyleableAttributes;

/** UI control that shows a series of dots for each "page" of something. */
public class PageControl extends View {
    private int dotColor;
    private int dotSize;
    private int dotSpacing;
    private int pageCount;
    private int selectedIndex;

    public PageControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Indices 0 to 4 below are positions in firstAttrIds; the dimension defaults are pixels,
        // not dp.
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableAttributes.firstAttrIds,
                0, 0);

        dotColor = a.getColor(
                0,
                Color.WHITE);
        dotSize = a.getDimensionPixelSize(
                1,
                8);
        dotSpacing = a.getDimensionPixelSize(
                2,
                3);
        pageCount = a.getInt(
                3,
                0);
        selectedIndex = a.getInt(
                4,
                0);
        a.recycle();
    }

    /** Sets the number of pages to indicate. */
    public final void setPageCount(final int v) {
        if (pageCount < 0)
            pageCount = 0;
        // Width depends on the count, so a new layout pass is needed as well as a redraw.
        pageCount = v;
        requestLayout();
        invalidate();
    }

    /** Sets the currently-selected page index, updating the UI. */
    public final void setSelectedIndex(final int v) {
        // An index outside 0 to pageCount - 1 leaves every dot unselected. The size does not
        // change, so a redraw is enough.
        selectedIndex = v;
        invalidate();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        // The *size specs contain two pieces of information: The mode, and the
        // size.  Mode can be one of three different values: AT_MOST,
        // EXACTLY, and UNSPECIFIED.  We want to arrive at an on-screen size,
        // so we parse both now.
        int mode;
        int size;

        int measuredWidth = 0;
        int measuredHeight = 0;

        mode = MeasureSpec.getMode(widthMeasureSpec);
        size = MeasureSpec.getSize(widthMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            // We've been told exactly how big to be, so use it.
            measuredWidth = size;
        } else {
            // Estimate our desired size.
            measuredWidth = computeContentWidth() +
                    getPaddingLeft() + getPaddingRight();

            if (mode == MeasureSpec.AT_MOST) {
                // We've been given a maximum size, so clamp ourselves to
                // that.
                measuredWidth = Math.min(measuredWidth, size);
            }
        }

        mode = MeasureSpec.getMode(heightMeasureSpec);
        size = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            measuredHeight = size;
        } else {
            // One dot tall plus vertical padding.
            measuredHeight = dotSize +
                    getPaddingTop() + getPaddingBottom();

            if (mode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(measuredHeight, size);
            }
        }

        this.setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        float radius = (float) dotSize / 2.0f;
        // Dots are centred in the full view width, ignoring padding; x is the first dot's centre.
        // With width 100 and content 52, x starts at 24 + 4 = 28.
        float x = (getWidth() - computeContentWidth()) / 2.0f + radius;
        float y = (float) getHeight() / 2.0f;

        float strokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1.0f,
                getResources().getDisplayMetrics());

        Paint brush = new Paint();
        brush.setAntiAlias(true);
        brush.setColor(dotColor);
        brush.setStrokeWidth(strokeWidth);
        brush.setStyle(Paint.Style.FILL);

        // Unselected dots are drawn translucent (alpha 96).
        Paint greyBrush = new Paint(brush);
        greyBrush.setAlpha(96);

        // Spin through our pages here.
        for (int i=0; i<pageCount; i++) {
            // The selected dot is fully opaque; the others use the translucent brush.
            canvas.drawCircle(x, y, radius, i == selectedIndex ? brush : greyBrush);
            x += (float) (dotSpacing + dotSize);
        }

    }

    private int computeContentWidth() {
        // Example: 5 pages, dotSize 8 and spacing 3 give 5*8 + 4*3 = 52 pixels.
        return (pageCount * dotSize) + (Math.max(pageCount - 1, 0) * dotSpacing);
    }
}
