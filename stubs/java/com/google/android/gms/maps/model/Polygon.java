// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps; on Maven Central, but
// its map comes from the Google Play services app, which a JVM host lacks, so no map would ever be
// ready): a plain map that keeps what the code sets.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public class Polygon {
    private final PolygonOptions options;
    private final List<LatLng> points;
    private final List<Object> overlays;
    private final View mapView;

    public Polygon(PolygonOptions options, List<Object> overlays, View mapView) {
        this.options = options;
        // This is the options' own list, so getPoints hands out that live list; the SDK returns a
        // copy.
        this.points = options.getPoints();
        this.overlays = overlays;
        this.mapView = mapView;
    }

    public List<LatLng> getPoints() {
        return points;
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
