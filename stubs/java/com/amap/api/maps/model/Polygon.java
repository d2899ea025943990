// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap; on Maven Central, but it draws through
// Android-only native libs that a JVM cannot load): a plain map that keeps what the code sets.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public class Polygon {
    private final PolygonOptions options;
    private final List<LatLng> points;
    private final List<Object> overlays;
    private final View mapView;

    public Polygon(PolygonOptions options, List<Object> overlays, View mapView) {
        this.options = options;
        this.points = options.getPoints();
        this.overlays = overlays;
        this.mapView = mapView;
    }

    /** True when the point lies inside the polygon (edges taken as straight lines in degrees). */
    public boolean contains(LatLng point) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            LatLng a = points.get(i);
            LatLng b = points.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude)
                    / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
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
