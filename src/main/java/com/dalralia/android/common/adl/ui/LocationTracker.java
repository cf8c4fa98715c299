/*
 * Keeps the best location fix seen so far and copies its latitude and longitude into the app
 * preferences, where ClickTracker reads them. Fixes come from each enabled provider's last known
 * location, both at construction and on startUpdates. After startUpdates, fixes also arrive
 * through LocationTrackerListener until stopUpdates removes it.
 */
package com.dalralia.android.common.adl.ui;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Iterator;

public final class LocationTracker {

    private LocationManager locationManager;
    private LocationListener listener;

    private Location lastLocation;

    public LocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        listener = new LocationTrackerListener(this);
        for (Iterator i = locationManager.getProviders(true).iterator(); i.hasNext();) {
            updateLocation(locationManager.getLastKnownLocation((String) i.next()));
        }
    }

    public final void startUpdates() {
        for (Iterator i = locationManager.getProviders(true).iterator(); i.hasNext();) {
            String provider = (String) i.next();
            updateLocation(locationManager.getLastKnownLocation(provider));
            // Asks each provider for updates at most every 5 minutes (300000 ms) and only after a
            // move of at least 50 metres.
            locationManager.requestLocationUpdates(provider, 5 * 60 * 1000, 50, listener);
        }
    }

    public final void stopUpdates() {
        locationManager.removeUpdates(listener);
    }

    final void updateLocation(Location location) {
        Location older = lastLocation;
        // isBetterLocation rejects null, so location is non-null when its coordinates are read
        // below.
        if (isBetterLocation(location, older)) {
            lastLocation = location;
            AdlApp.getInstance().getPrefs().putDouble("latitude", location.getLatitude());
            AdlApp.getInstance().getPrefs().putDouble("longitude", location.getLongitude());
        }
    }

    /**
     * Decides by age first, then by accuracy. A fix 20 minutes newer wins outright even with worse
     * accuracy. Within 15 minutes either way, a newer fix with 30 m accuracy beats an older one
     * with 40 m, and equal accuracy also goes to the newer fix.
     */
    private static boolean isBetterLocation(Location newerLocation, Location olderLocation) {
        if (newerLocation == null) return false;

        if (olderLocation == null) return true;
        
        long timeDelta = newerLocation.getTime() - olderLocation.getTime();

        if (timeDelta > 15 * 60 * 1000) return true;
        // A fix more than 15 minutes older never wins.
        if (timeDelta < -15 * 60 * 1000) return false;

        if (newerLocation.hasAccuracy()) {
            // if both can be accurate, let better accuracy determine
            if (olderLocation.hasAccuracy()) return newerLocation.getAccuracy() <= olderLocation.getAccuracy();
            // if only newer can be accurate, always better
            else return true;
        }

        // if only older can be accurate, never better
        if (olderLocation.hasAccuracy()) return false;

        // if neither can be accurate, let time decide
        return newerLocation.getTime() > olderLocation.getTime();
    }

}
