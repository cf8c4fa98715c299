/*
 * Forwards each location update from the LocationManager to its LocationTracker, which decides
 * whether to keep it; provider enable, disable and status changes are ignored.
 */
package com.dalralia.android.common.adl.ui;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationTrackerListener implements LocationListener {

    final LocationTracker tracker;

    LocationTrackerListener(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onLocationChanged(Location location) {
        tracker.updateLocation(location);
    }

    /**
     * Left empty because the tracker only reacts to new fixes.
     */
    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
