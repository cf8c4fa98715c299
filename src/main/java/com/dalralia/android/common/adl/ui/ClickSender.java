/*
 * Runs on its own thread to add one click URL to the tracker's queue, then makes sure a queue
 * worker is running to send it.
 */
package com.dalralia.android.common.adl.ui;

import android.util.Log;

final class ClickSender implements Runnable {

    final ClickTracker tracker;

    private final String url;

    ClickSender(ClickTracker tracker, String url) {
        this.tracker = tracker;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            tracker.clickQueue.enqueue(url);
            tracker.startWorker();
        } catch (Exception e) {
            Log.w(ClickTracker.TAG, "Error enqueueing click", e);
        }
    }

}
