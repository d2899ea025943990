// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap; on Maven Central, but it draws through
// Android-only native libs that a JVM cannot load): a plain map that keeps what the code sets.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public class Polyline {
    private PolylineOptions options;
    private final List<Object> overlays;
    private final View mapView;

    public Polyline(PolylineOptions options, List<Object> overlays, View mapView) {
        this.options = options;
        this.overlays = overlays;
        this.mapView = mapView;
    }

    public void setOptions(PolylineOptions options) {
        this.options = options;
        mapView.postInvalidate();
    }

    public void setPoints(List<LatLng> points) {
        options.setPoints(points);
        mapView.postInvalidate();
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public float getWidth() {
        return options.getWidth();
    }

    public int getColor() {
        return options.getColor();
    }

    public void remove() {
        overlays.remove(this);
        mapView.postInvalidate();
    }
}
