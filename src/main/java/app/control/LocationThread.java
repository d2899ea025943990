/*
 * Receives GPS fixes from LocationHelper as a LocationListener and keeps the latest values in
 * protected fields for a subclass's run loop to read. startLocating must be called before any
 * fixes arrive, and the first fix then starts the thread, so the sending loop never runs before
 * real coordinates exist. stopLocating unregisters the listener and ends the loop.
 */
package app.control;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.valdelix.baselibrary.utils.LocationHelper;

public class LocationThread extends Thread implements LocationListener {

    protected LocationHelper helper;

    protected boolean running = true;
    /**
     * Guards start(), because starting a Thread twice throws IllegalThreadStateException.
     */
    protected boolean started = false;
    /**
     * Defaults to false, so subclasses see the disabled state until setEnabled(true) is called.
     */
    protected boolean enabled;
    protected Location location;
    protected double latitude;
    protected double longitude;
    /**
     * getAccuracy reports 100 until the first fix replaces it.
     */
    protected float accuracy = 100;
    protected float bearing = 0;
    protected LocationCallback callback;

    protected LocationThread(Context context) {
        helper = new LocationHelper(context);
    }

    public void stopLocating() {
        helper.removeListener(this);
        running = false;
        interrupt();
    }

    public float getAccuracy() {
        return accuracy;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public void startLocating() {
        helper.requestGpsUpdates(this);
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
        latitude = newLocation.getLatitude();
        longitude = newLocation.getLongitude();
        accuracy = newLocation.getAccuracy();
        bearing = newLocation.getBearing();
        // The sending loop starts with the first location fix
        if (!started) {
            start();
            started = true;
        }
        // Copying to a local keeps the null check and the call on the same callback, even if
        // setCallback runs on another thread in between.
        LocationCallback currentCallback = callback;
        if (currentCallback != null) {
            currentCallback.onLocationChanged(newLocation);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public interface LocationCallback {
        void onLocationChanged(Location location);
    }
}
