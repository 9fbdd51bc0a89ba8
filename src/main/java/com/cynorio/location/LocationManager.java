/*
 * Picks the newest cached fix among all the system's location providers without asking for fresh
 * updates; callers get null when no provider has a fix or the app lacks location permission.
 */
package com.cynorio.location;

import android.content.Context;
import android.location.Location;

public class LocationManager {
    /**
     * Fully qualified because this class has the same simple name.
     */
    private final android.location.LocationManager system;

    public LocationManager(Context context) {
        system = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known fix of the system's providers, or null. */
    public Location getLastLocation() {
        Location newest = null;
        for (String provider : system.getAllProviders()) {
            try {
                Location location = system.getLastKnownLocation(provider);
                // The later getTime wins: fixes at 1000 and 1500 ms give the 1500 one, and on a
                // tie the first one seen stays.
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                // Location permission not granted: this provider gives no fix.
            }
        }
        return newest;
    }
}
