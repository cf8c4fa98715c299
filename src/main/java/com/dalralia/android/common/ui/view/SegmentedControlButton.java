/*
 * Turns a radio button into one segment of a segmented control: it shows no radio dot, and its
 * gradient background changes with the selected, pressed and checked states. The constructor reads
 * twelve styled attributes (eight gradient colors, stroke color and width, corner radius and
 * corner mode), each with a fallback value. On the first measure, onMeasure works out which
 * corners to round, builds four rounded gradient drawables into one StateListDrawable and caches
 * it. Every measure then reapplies that background and clears the radio dot before the normal
 * RadioButton measurement runs.
 */
package com.dalralia.android.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dalralia.android.common.StyleableAttributes;

/**
 * Radio button drawn as one segment of a segmented control, using
 * state-dependent gradient backgrounds.
 */
public class SegmentedControlButton extends RadioButton {
    /**
     * Colors come in start and end pairs for each state; createBackground draws start at the top,
     * fading to end at the bottom.
     */
    private int checkedStartColor;
    private int checkedEndColor;
    private int normalStartColor;
    private int normalEndColor;
    private int selectedStartColor;
    private int selectedEndColor;
    private int pressedStartColor;
    private int pressedEndColor;
    private int strokeColor;
    private int strokeWidth;
    private int cornerRadius;
    /**
     * Values 0 to 3 choose the corners directly; 4 means derive them from the button's position in
     * its parent; any other value rounds all corners.
     */
    private int cornerMode;
    /**
     * Null until the first onMeasure and reused after that, so position-based corners are fixed at
     * that point even if the siblings change later.
     */
    private Drawable backgroundState;

    public SegmentedControlButton(Context context) {
        this(context, null);
    }

    public SegmentedControlButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentedControlButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The attribute indices 0 to 11 below are positions in the attribute id array; each read
        // falls back to the literal default when the attribute is absent.
        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttributes.secondAttrIds, defStyle, 0);

        // Get style parameters from the XML attributes
        checkedStartColor = a.getColor(
                0,
                0xff6a91bf);
        checkedEndColor = a.getColor(
                1,
                0xffabc1da);
        normalStartColor = a.getColor(
                2,
                0xfff4f4f4);
        normalEndColor = a.getColor(
                3,
                0xffb8b8b8);
        selectedStartColor = a.getColor(
                4,
                0xffe96000);
        selectedEndColor = a.getColor(
                5,
                0xffffae57);
        pressedStartColor = a.getColor(
                6,
                0xffe99b00);
        pressedEndColor = a.getColor(
                7,
                0xffffdd69);
        strokeColor = a.getColor(
                8,
                0xff000000);
        strokeWidth = a.getDimensionPixelSize(
                9,
                1);
        cornerRadius = a.getDimensionPixelSize(
                10,
                8);
        // The default is 4, so without the attribute the corners follow the button's position.
        cornerMode = a.getInt(
                11,
                4);
        // Recycling hands the array back for reuse, so it must come after the last read.
        a.recycle();

        // Make us focusable and clickable like buttons.
        setFocusable(true);
        setClickable(true);

        // Clear the drawable here (which is the little radio select dot) --
        // we'll just switch the background drawable.
        setButtonDrawable((Drawable) null);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (backgroundState == null) {
            // Build the background drawable once, on the first measure.
            // Mode 4 picks the corners from the position among the parent's children.
            int mode = cornerMode;
            if (mode == 4) {
                // Example in a group of three: the first gives mode 1 (left corners), the middle 2
                // (none) and the last 3 (right); a lone child is both first and last and gets 0
                // (all).
                boolean isFirst = false;
                boolean isLast = false;
                if (getParent() != null && getParent() instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) getParent();
                    if (this == viewGroup.getChildAt(0)) {
                        isFirst = true;
                    }
                    if (this == viewGroup.getChildAt(viewGroup.getChildCount() - 1)) {
                        isLast = true;
                    }
                    if (!isFirst) {
                        if (!isLast) {
                            mode = 2;
                        } else {
                            mode = 3;
                        }
                    } else if (!isLast) {
                        mode = 1;
                    } else {
                        mode = 0;
                    }
                } else {
                    mode = 0;
                }
            }
            // The eight values are x and y radius pairs for the top-left, top-right, bottom-right
            // and bottom-left corners, in the order GradientDrawable.setCornerRadii expects.
            float[] radii;
            switch (mode) {
                default:
                case 0: /*ALL_CORNERS*/
                    radii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
                    break;
                case 1: /*LEFT_CORNERS*/
                    radii = new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius};
                    break;
                case 2: /*NO_CORNERS*/
                    radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
                    break;
                case 3: /*RIGHT_CORNERS*/
                    radii = new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};
                    break;
            }

            // Rounded GradientDrawables to draw our background.
            GradientDrawable checked = createBackground(checkedStartColor, checkedEndColor, strokeWidth, strokeColor);
            // Each state gets its own drawable instance, and the radii are set on each one.
            checked.setCornerRadii(radii);
            GradientDrawable normal = createBackground(normalStartColor, normalEndColor, strokeWidth, strokeColor);
            normal.setCornerRadii(radii);
            GradientDrawable selected = createBackground(selectedStartColor, selectedEndColor, strokeWidth, strokeColor);
            selected.setCornerRadii(radii);
            GradientDrawable pressed = createBackground(pressedStartColor, pressedEndColor, strokeWidth, strokeColor);
            pressed.setCornerRadii(radii);

            // Create the states.
            StateListDrawable state = new StateListDrawable();

            // Hook up the states.
            state.addState(new int[]{android.R.attr.state_selected}, selected);
            // StateListDrawable uses the first matching entry, so selected wins over pressed and
            // pressed over checked; the empty set must stay last as the catch-all for every other
            // state.
            state.addState(new int[]{android.R.attr.state_pressed}, pressed);
            state.addState(new int[]{android.R.attr.state_checked}, checked);
            state.addState(new int[]{}, normal);

            backgroundState = state;
        }

        // Set the drawable.
        this.setBackgroundDrawable(backgroundState);

        // Clear the radio dot again before measuring.
        this.setButtonDrawable((Drawable) null);

        // Call super.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static GradientDrawable createBackground(
            final int startColor, final int endColor, final int strokeWidth, final int strokeColor) {
        // Vertical gradient from startColor at the top to endColor at the bottom, with a stroke of
        // strokeWidth pixels around the rectangle.
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { startColor, endColor });
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setStroke(strokeWidth, strokeColor);
        return bg;
    }
}
