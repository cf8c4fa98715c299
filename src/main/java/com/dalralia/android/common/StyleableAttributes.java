package com.dalralia.android.common;

/** Maps the code's styleable attribute arrays to R.styleable. */
public final class StyleableAttributes {

    private StyleableAttributes() {
    }

    public static final int[] firstAttrIds = R.styleable.PageControl;
    public static final int[] secondAttrIds = R.styleable.SegmentedControlButton;
}
