// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap; on Maven Central, but it draws through
// Android-only native libs that a JVM cannot load): a plain map that keeps what the code sets.
package com.amap.api.maps.model;

import android.location.Location;
import android.view.View;

import java.util.List;

public class Circle {
    private final CircleOptions options;
    private final List<Object> overlays;
    private final View mapView;

    public Circle(CircleOptions options, List<Object> overlays, View mapView) {
        this.options = options;
        this.overlays = overlays;
        this.mapView = mapView;
    }

    public void setCenter(LatLng center) {
        options.center(center);
        mapView.postInvalidate();
    }

    public void setRadius(double radius) {
        options.radius(radius);
        mapView.postInvalidate();
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    public float getStrokeWidth() {
        return options.getStrokeWidth();
    }

    /** True when the point lies within the radius of the centre. */
    public boolean contains(LatLng latLng) {
        float[] distance = new float[1];
        Location.distanceBetween(getCenter().latitude, getCenter().longitude, latLng.latitude, latLng.longitude, distance);
        return distance[0] <= getRadius();
    }

    public void remove() {
        overlays.remove(this);
        mapView.postInvalidate();
    }
}
