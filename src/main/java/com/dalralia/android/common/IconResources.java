package com.dalralia.android.common;

/** Maps the code's string resource name to R.string. */
public final class IconResources {

    private IconResources() {
    }

    public static final int resId = R.string.feed_empty;
}
