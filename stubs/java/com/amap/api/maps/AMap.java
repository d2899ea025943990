// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap; on Maven Central, but it draws through
// Android-only native libs that a JVM cannot load): a plain map that keeps what the code sets.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    final List<Object> overlays = new CopyOnWriteArrayList<>();
    private final TextureMapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    /** AMap opens on Beijing. */
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private float minZoomLevel = 3;
    int mapType = MAP_TYPE_NORMAL;
    OnMapClickListener onMapClickListener;
    OnMapLoadedListener onMapLoadedListener;

    AMap(TextureMapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMinZoomLevel(float zoomLevel) {
        minZoomLevel = zoomLevel;
        if (cameraPosition.zoom < zoomLevel) {
            moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition p = update.cameraPosition;
        // Only the minimum zoom is enforced here; the SDK also caps the zoom at its maximum level.
        cameraPosition = new CameraPosition(p.target, Math.max(minZoomLevel, p.zoom), p.tilt, p.bearing);
        mapView.postInvalidate();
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

    private <T> T add(T overlay) {
        overlays.add(overlay);
        mapView.postInvalidate();
        return overlay;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }
}
