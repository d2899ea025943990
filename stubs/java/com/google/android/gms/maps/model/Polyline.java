// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps; on Maven Central, but
// its map comes from the Google Play services app, which a JVM host lacks, so no map would ever be
// ready): a plain map that keeps what the code sets.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    /**
     * Width and colour still follow later changes to the given options, unlike the SDK.
     */
    private final PolylineOptions options;
    private List<LatLng> points;
    private final List<Object> overlays;
    private final View mapView;

    public Polyline(PolylineOptions options, List<Object> overlays, View mapView) {
        this.options = options;
        this.points = new ArrayList<>(options.getPoints());
        this.overlays = overlays;
        this.mapView = mapView;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        mapView.postInvalidate();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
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
