// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap; on Maven Central, but it draws through
// Android-only native libs that a JVM cannot load): a plain map that keeps what the code sets.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
