/*
 * Finds the device's last location and formats it as text. getLastLocation first checks the GPS
 * preference. It then asks a connected location client and falls back to the system's enabled
 * providers for their most recent fix. The formatter accepts the null that either step can return.
 */
package com.solbetor.finder.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.LocationClient;
import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.application.GBApplication;

import java.util.Locale;

public abstract class LocationUtilities {

    /**
     * The location client's last location, or the freshest last known location of the system
     * providers. Null when location use is turned off or nothing is known.
     */
    public static Location getLastLocation(LocationClient locationClient, GBPreferenceManager prefs) {
        if (!prefs.getGpsRegistry()) {
            return null;
        }
        Location location = null;
        // A client that is null or not yet connected is skipped rather than queried.
        if (locationClient != null && locationClient.isConnected()) {
            location = locationClient.getLastLocation();
        }
        if (location == null) {
            location = getLastKnownLocation();
        }
        return location;
    }

    /**
     * "latitude  longitude" with five decimals, or "---  ---" when the location is unknown.
     */
    public static String getCoordinatesStringFromLocation(Location location) {
        if (location == null) {
            return "---  ---";
        }
        // Locale.US keeps the decimal point a dot in every device locale; for example 48.858370,
        // 2.294481 becomes "48.85837  2.29448".
        return String.format(Locale.US, "%.5f  %.5f", location.getLatitude(), location.getLongitude());
    }

    private static Location getLastKnownLocation() {
        LocationManager manager = (LocationManager) GBApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager == null) {
            return null;
        }
        // Only enabled providers are read and the newest fix by time wins. A provider that refuses
        // for lack of permission is logged and skipped, so the remaining ones are still tried.
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                LogUtils.e("LocationUtilities", "No location permission", e);
            }
        }
        return best;
    }
}
