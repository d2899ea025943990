// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap; on Maven Central, but it draws through
// Android-only native libs that a JVM cannot load): a plain map that keeps what the code sets.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public class Marker {
    private final MarkerOptions options;
    private final List<Object> overlays;
    private final View mapView;
    private float rotateAngle;
    private String title;

    public Marker(MarkerOptions options, List<Object> overlays, View mapView) {
        this.options = options;
        this.overlays = overlays;
        this.mapView = mapView;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setPosition(LatLng position) {
        options.position(position);
        mapView.postInvalidate();
    }

    /** Degrees, counter-clockwise. */
    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        mapView.postInvalidate();
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void remove() {
        overlays.remove(this);
        mapView.postInvalidate();
    }
}
