// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap; on Maven Central, but it draws through
// Android-only native libs that a JVM cannot load): a plain map that keeps what the code sets.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
