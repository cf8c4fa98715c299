/*
 * Drains the click queue shared with a ClickTracker on a background thread. It sends a request for
 * each queued URL in order, then marks itself finished so the tracker can start a fresh worker
 * later.
 */
package com.dalralia.android.common.adl.ui;

import android.util.Log;

import com.dalralia.android.common.errors.AppUtils;
import com.dalralia.android.common.errors.HttpRequests;
import com.dalralia.android.common.errors.HttpStatusException;

import java.io.IOException;

import org.apache.http.util.EntityUtils;

final class ClickQueueWorker implements Runnable {

    final ClickTracker tracker;

    private boolean finished;

    public ClickQueueWorker(ClickTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        if (AppUtils.isNetworkAvailable()) {
            try {
                String url;
                // The URL is read with peek and removed only once its request is settled, so a URL
                // whose request fails with an IOException stays at the head for the next worker
                // run.
                while ((url = tracker.clickQueue.peek()) != null) {
                    try {
                        EntityUtils.toString(HttpRequests.fetchEntity(url));
                        tracker.clickQueue.poll();
                    } catch (HttpStatusException e) {
                        // A URL that gets an HTTP status error is dropped, so one bad URL cannot
                        // block the rest of the queue.
                        tracker.clickQueue.poll(); // let invalid requests slip, but log them
                        Log.w(ClickTracker.TAG, "registerClick failed", e);
                    } catch (IOException e) {
                        // most likely, network failure, stop looping
                        Log.w(ClickTracker.TAG, "registerClick failed", e);
                        break;
                    }
                 }
            } catch (Exception e) {
                Log.w(ClickTracker.TAG, "Error dequeueing clicks", e);
            }
        }

        // Set even when the network is down or an error ended the loop, so startWorker sees this
        // worker as done and replaces it.
        finished = true;
    }

    public final boolean isFinished() {
        return finished;
    }

}
