// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps; on Maven Central, but
// its map comes from the Google Play services app, which a JVM host lacks, so no map would ever be
// ready): a plain map that keeps what the code sets.
package com.google.android.gms.maps.model;

/** An icon, kept as the drawable resource it comes from. */
public class BitmapDescriptor {
    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    /** The drawable resource id (read by the map view to draw the icon). */
    public int getResId() {
        return resId;
    }
}
