// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps; on Maven Central, but
// its map comes from the Google Play services app, which a JVM host lacks, so no map would ever be
// ready): a plain map that keeps what the code sets.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Circle {
    /**
     * Holds the given CircleOptions object itself, so later changes to that object show on this
     * circle; an SDK circle is not affected by them.
     */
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

    public void remove() {
        overlays.remove(this);
        mapView.postInvalidate();
    }
}
