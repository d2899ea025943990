// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps; on Maven Central, but
// its map comes from the Google Play services app, which a JVM host lacks, so no map would ever be
// ready): a plain map that keeps what the code sets.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
    /**
     * Holds the given MarkerOptions object itself, so later changes to that object move or restyle
     * this marker; an SDK marker is not affected by them.
     */
    private final MarkerOptions options;
    private final List<Object> overlays;
    private final View mapView;
    private float rotation;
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

    /** Degrees, clockwise. */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        mapView.postInvalidate();
    }

    public float getRotation() {
        return rotation;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The options it was added with, kept current (read by the map view to draw it). */
    public MarkerOptions getOptions() {
        return options;
    }

    public void remove() {
        overlays.remove(this);
        mapView.postInvalidate();
    }
}
