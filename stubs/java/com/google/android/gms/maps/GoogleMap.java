// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps; on Maven Central, but
// its map comes from the Google Play services app, which a JVM host lacks, so no map would ever be
// ready): a plain map that keeps what the code sets.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleMap {
    /**
     * The real class also defines MAP_TYPE_NONE (0) and MAP_TYPE_HYBRID (4); this stub does not.
     */
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;

    final List<Object> overlays = new CopyOnWriteArrayList<>();
    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private float minZoomPreference = 2;
    private boolean myLocationEnabled;
    int mapType = MAP_TYPE_NORMAL;
    OnMapClickListener onMapClickListener;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition p = update.cameraPosition;
        // Zoom is raised to the minimum preference but never capped, where the real map also
        // clamps it to its maximum.
        cameraPosition = new CameraPosition(p.target, Math.max(minZoomPreference, p.zoom), p.tilt, p.bearing);
        mapView.postInvalidate();
    }

    public void setMinZoomPreference(float minZoomPreference) {
        this.minZoomPreference = minZoomPreference;
        if (cameraPosition.zoom < minZoomPreference) {
            moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /** Kept; the plain map shows no location dot of its own. */
    public void setMyLocationEnabled(boolean enabled) {
        // Stored with no checks; the real method throws SecurityException without a location
        // permission.
        myLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(options, overlays, mapView));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(options, overlays, mapView));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(options, overlays, mapView));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(options, overlays, mapView));
    }

    public void setMapType(int type) {
        mapType = type;
        mapView.postInvalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    private <T> T add(T overlay) {
        overlays.add(overlay);
        mapView.postInvalidate();
        return overlay;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }
}
