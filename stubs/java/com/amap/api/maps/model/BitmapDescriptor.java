// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap; on Maven Central, but it draws through
// Android-only native libs that a JVM cannot load): a plain map that keeps what the code sets.
package com.amap.api.maps.model;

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
