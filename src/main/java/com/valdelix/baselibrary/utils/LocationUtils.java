/*
 * Reverse-geocodes a Location into a Country in the device's locale.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.valdelix.baselibrary.model.Country;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Location helpers: the country of a location, through Android's Geocoder.
 */
public class LocationUtils {

    /**
     * Returns the country of the location, or null when the Geocoder knows none.
     */
    public static Country getCountry(Context context, Location location) {
        try {
            // Geocoder lookups block, often on the network, so a caller on the main thread stalls
            // until this returns; only the single nearest result is asked for.
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // A null or empty list, or a first result with no country code, falls through to
            // return null.
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null) {
                Address address = addresses.get(0);
                return new Country(address.getCountryCode(), address.getCountryName());
            }
        } catch (IOException e) {
            // An IOException is logged and also ends in null; other exceptions are not caught
            // here.
            VLog.logError(e);
        }
        return null;
    }
}
