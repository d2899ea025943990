package com.valdelix.baselibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Simplified access to location information
 *
 */
public class LocationHelper {

    private final LocationManager locationManager;



    /**
     * Create a new helper object and access the system location service
     *
     * @param context The current context
     */
    public LocationHelper(Context context) {
        this.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Calculates the distance from point 1 to point 2 in meters
     */
    static public double distance(double lon1, double lat1, double lon2, double lat2) {
        final double R = 6378137;  // Radius of the earth

        double _lat1 = toRadians(lat1);
        double _lat2 = toRadians(lat2);

        double _dltLat = _lat1 - _lat2;
        double _dltLng = toRadians(lon1) - toRadians(lon2);

        double temp = Math.pow(Math.sin(_dltLat/2), 2.0)
                + Math.cos(_lat1) * Math.cos(_lat2) * Math.pow(Math.sin(_dltLng/2), 2.0);

        temp = Math.sqrt(temp);

        double distance = 2 * Math.asin(temp) * R;

        // round it
        distance = Math.round(distance * 10000) / 10000.0;

        return distance;
    }

    private static double toRadians(double degrees) {
        return degrees * Math.PI / 180d;
    }

    /**
     * Returns the last known location (which may be old) of the first enabled provider that has one.
     *
     * @return The first non-null last known location, or null if no enabled provider has one.
     */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {

        // Takes the first provider with a fix in getProviders order, so the result may be older
        // than another provider's fix.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }

        return null;
    }

    /**
     * Removes any current updates for the supplied listener.
     */
    public void removeListener(LocationListener listener) {
        this.locationManager.removeUpdates(listener);
    }

    /**
     * Starts updates from GPS with default settings (minTime = 1s, minDistance = 0m). The listener MUST be explicitly removed with
     * {@link #removeListener(LocationListener)} when no longer needed.
     *
     * @param listener The listener to be notified with location changes
     */
    @SuppressLint("MissingPermission")
    public void requestGpsUpdates(LocationListener listener) {
        this.requestUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener);
    }

    /**
     * Starts location updates from the specified provider. The listener MUST be explicitly removed with
     * {@link #removeListener(LocationListener)} when no longer needed.
     *
     * @param provider The provider to be used for location updates ({@link LocationManager#GPS_PROVIDER} or {@link LocationManager#NETWORK_PROVIDER})
     * @param minTime  The minimum interval between updates (in milliseconds)
     * @param minDistance The minimum distance between updates (in meters)
     * @param listener The listener to be notified with location changes
     */
    @SuppressLint("MissingPermission")
    public void requestUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
        // The lint suppression grants nothing; without location permission at runtime this throws
        // SecurityException.
        this.locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
    }



}
