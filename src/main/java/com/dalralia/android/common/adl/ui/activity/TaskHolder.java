package com.dalralia.android.common.adl.ui.activity;

/**
 * A simple wrapper that holds a BackgroundTask together with an optional result object.
 */
final class TaskHolder {
    /**
     * Both fields are volatile so a value written on one thread is seen by others.
     */
    public volatile BackgroundTask task;
    public volatile Object result;
}
