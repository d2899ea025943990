// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps; on Maven Central, but
// its map comes from the Google Play services app, which a JVM host lacks, so no map would ever be
// ready): a plain map that keeps what the code sets.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    /**
     * Works without any map initialization; the SDK's factory throws until the maps library is
     * initialized.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
