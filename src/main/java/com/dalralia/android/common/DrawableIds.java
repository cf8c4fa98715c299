package com.dalralia.android.common;

/** Maps the code's tab icon names to R.drawable. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int ic_my_configs = R.drawable.ic_my_configs;
    public static final int ic_shared_configs = R.drawable.ic_shared_configs;
}
