/*
 * Hosts one of two map engines, AMap or Google Maps, picked once in initMap from the last known
 * location. It draws the user's position, a drone marker, a target marker and flight paths on that
 * map. All inputs arrive as WGS84 longitude/latitude; the AMap branch converts each point to
 * GCJ-02 before use, while the Google branch uses them as given. initMap must run before any other
 * call. Marker and orientation updates are ignored until mapReady turns true 1500 ms after the map
 * loads, and the owner forwards onResume, onPause and onDestroy.
 */
package com.sj.baselibrary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.sj.baselibrary.model.LngLat;
import com.valdelix.baselibrary.utils.LocationHelper;

import app.res.DrawableIds;
import app.drone.alerts.CoordinateConverter;
import app.base.core.utils.MapSelector;

import java.util.ArrayList;
import java.util.List;

public class Custom2MapView extends FrameLayout implements LocationListener {
    private com.amap.api.maps.AMap aMap;
    private TextureMapView mapView;
    private com.google.android.gms.maps.GoogleMap googleMap;
    private com.google.android.gms.maps.MapView googleMapView;
    /**
     * Chosen once in initMap; every method branches on it, and only the matching map and marker
     * fields are ever filled.
     */
    private boolean useAMap = true;
    private com.amap.api.maps.model.Marker myLocationMarker;
    private com.amap.api.maps.model.Marker droneMarker;
    private com.amap.api.maps.model.Marker targetMarker;
    private com.google.android.gms.maps.model.Marker googleMyLocationMarker;
    private com.google.android.gms.maps.model.Marker googleTargetMarker;
    private com.google.android.gms.maps.model.Marker googleDroneMarker;
    private List<LngLat> lngLatList = new ArrayList<>();
    private LocationHelper locationHelper;
    /**
     * Last drone heading from updateDroneMarker; rotateMap reapplies it so the drone icon keeps
     * its heading when the map turns.
     */
    private int heading;
    /**
     * Latest user fix, either from initMap's last known location or from GPS; while it is null the
     * drone title shows a distance of 0.
     */
    private Location location;
    private OnMapReadyListener onMapReadyListener;
    /**
     * False until the delayed runnable after map load; it gates updateTargetMarker,
     * updateDroneMarker and setOrientation.
     */
    private boolean mapReady;
    /**
     * Last orientation that setOrientation actually applied to the map; starts at 0.
     */
    private int lastOrientation;
    public Custom2MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds the drone marker's info text with its WGS84 coordinates and its distance from the
     * user's fix. The AMap marker holds GCJ-02, so its position is converted back to WGS84 first;
     * the Google marker already holds WGS84.
     */
    private void updateDroneInfoTitle() {
        if (useAMap) {
            if (droneMarker != null) {
                double[] wgsCoor = CoordinateConverter.gcjToWgs84(droneMarker.getPosition().longitude, droneMarker.getPosition().latitude);
                String showInfo = String.format("无人机最后的飞行位置：\n经度:%s，纬度:%s\n距你当前位置%sm", wgsCoor[0], wgsCoor[1], location == null ? "0" : LocationHelper.distance(wgsCoor[0], wgsCoor[1], location.getLongitude(), location.getLatitude()));
                droneMarker.setTitle(showInfo);
            }
        } else {
            if (googleDroneMarker != null) {
                String title = String.format("无人机最后的飞行位置：经度:%s，纬度:%s 距你当前位置%sm",
                        googleDroneMarker.getPosition().longitude,googleDroneMarker.getPosition().latitude,
                        location == null ? "0" : LocationHelper.distance(googleDroneMarker.getPosition().longitude, googleDroneMarker.getPosition().latitude, location.getLongitude(), location.getLatitude()));
                googleDroneMarker.setTitle(title);
            }
        }
    }

    /**
     * Picks the map engine, builds its view inside this layout and registers for GPS updates. It
     * must run before any method that reads aMap or googleMap.
     */
    @SuppressLint("MissingPermission")
    public void initMap(Context context) {
        locationHelper = new LocationHelper(context);
        // The last known fix both decides the engine and, if present, becomes the first
        // my-location marker once the map is ready.
        location = locationHelper.getLastKnownLocation();


        if (location != null) {
            useAMap = MapSelector.shouldUseAMap(context, location.getLatitude(), location.getLongitude());
        } else {
            // With no fix, MapSelector decides from the context alone.
            useAMap = MapSelector.shouldUseAMapWithoutLocation(context);
        }
        //地图初始化
        if (useAMap) {
            mapView = new TextureMapView(context);
            addView(mapView);
            // Null means the map view starts with no saved state.
            mapView.onCreate(null);
            aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            // 是否允许显示倾斜角度手势
            uiSettings.setTiltGesturesEnabled(false);
            // 是否允许显示旋转手势
            uiSettings.setRotateGesturesEnabled(false);
            //隐藏缩放控制器
            uiSettings.setZoomControlsEnabled(false);
            //显示比例尺
            uiSettings.setScaleControlsEnabled(true);
            //设置Logo位置。
            uiSettings.setLogoPosition(2);
            //隐藏指南针
            uiSettings.setCompassEnabled(false);
            aMap.setOnMapLoadedListener(new com.amap.api.maps.AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    // After load, a further 1500 ms pass before mapReady flips; the runnable then
                    // places the my-location marker, centres on it and notifies the listener. The
                    // Google branch repeats this sequence.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mapReady = true;
                            if (location != null) {
                                setMyLocation(location);
                                moveCameraToMyLocation();
                            }

                            if (onMapReadyListener != null) {
                                onMapReadyListener.onMapReady();
                            }
                        }
                    }, 1500);


                }
            });
        } else {
            googleMapView = new com.google.android.gms.maps.MapView(context);
            addView(googleMapView);
            googleMapView.onCreate(null);
            // The Google map object exists only from this callback on, so googleMap stays null
            // until it runs and setMyLocation skips marker work before then.
            googleMapView.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
                @Override
                public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
                    googleMap = map;
                    com.google.android.gms.maps.UiSettings uiSettings = googleMap.getUiSettings();
                    uiSettings.setZoomControlsEnabled(false);
                    uiSettings.setIndoorLevelPickerEnabled(false);
                    uiSettings.setCompassEnabled(true);
                    uiSettings.setMyLocationButtonEnabled(true);
                    uiSettings.setScrollGesturesEnabled(true);
                    uiSettings.setZoomGesturesEnabled(true);
                    uiSettings.setTiltGesturesEnabled(true);
                    uiSettings.setRotateGesturesEnabled(true);
                    uiSettings.setMapToolbarEnabled(false);
                    // Google's own location layer stays off; the user's position is shown only
                    // through googleMyLocationMarker.
                    googleMap.setMyLocationEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mapReady = true;
                            if (location != null) {
                                setMyLocation(location);
                                moveCameraToMyLocation();
                            }

                            if (onMapReadyListener != null) {
                                onMapReadyListener.onMapReady();
                            }
                        }
                    }, 1500);

                }

            });
        }
        // Fixes arrive in onLocationChanged, which forwards them to setMyLocation; onDestroy
        // removes this listener.
        locationHelper.requestGpsUpdates(this);
    }


    /**
     * Centres on the user's marker, zooming in to at least 19 while keeping tilt and bearing: zoom
     * 12 becomes 19, zoom 20 stays 20. Does nothing until a fix has placed the marker.
     */
    public void moveCameraToMyLocation() {
        if (useAMap) {
            if (myLocationMarker != null) {
                CameraPosition position = aMap.getCameraPosition();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(myLocationMarker.getPosition(), position.zoom > 19 ? position.zoom : 19, position.tilt, position.bearing));
                aMap.moveCamera(cameraUpdate);
            }
        } else {
            if (googleMyLocationMarker != null) {
                com.google.android.gms.maps.model.CameraPosition position = googleMap.getCameraPosition();
                com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(googleMyLocationMarker.getPosition(), position.zoom > 19 ? position.zoom : 19, position.tilt, position.bearing));
                googleMap.moveCamera(cameraUpdate);
            }
        }
    }

    /**
     * Returns the live list held by this view, not a copy.
     */
    public List<LngLat> getLngLatList() {
        return lngLatList;
    }

    /**
     * Same as moveCameraToMyLocation but centred on the drone marker; a no-op until
     * updateDroneMarker has run after mapReady.
     */
    public void moveCameraToDrone() {
        if (useAMap) {
            if (droneMarker != null) {
                CameraPosition position = aMap.getCameraPosition();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(droneMarker.getPosition(), position.zoom > 19 ? position.zoom : 19, position.tilt, position.bearing));
                aMap.moveCamera(cameraUpdate);
            }
        } else {
            if (googleDroneMarker != null) {
                com.google.android.gms.maps.model.CameraPosition position = googleMap.getCameraPosition();
                com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(googleDroneMarker.getPosition(), position.zoom > 19 ? position.zoom : 19, position.tilt, position.bearing));
                googleMap.moveCamera(cameraUpdate);
            }
        }
    }

    /**
     * Both map views are null-checked because only the one chosen in initMap exists.
     */
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }

        if (googleMapView != null) {
            googleMapView.onDestroy();
        }
        // initMap asked for GPS updates for this view; they end with it.
        if (locationHelper != null) {
            locationHelper.removeListener(this);
        }
    }

    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }

        if (googleMapView != null) {
            googleMapView.onPause();
        }
    }

    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }

        if (googleMapView != null) {
            googleMapView.onResume();
        }
    }

    /**
     * Turns the map to the given bearing while keeping target, zoom and tilt, then re-rotates the
     * drone icon to bearing plus heading: bearing 90 and heading 300 give 390 % 360 = 30. The map
     * object must exist; setOrientation calls this only after mapReady.
     */
    public void rotateMap(float angle) {
        if (useAMap) {
            CameraPosition position = aMap.getCameraPosition();
            CameraUpdate newCameraPosition = CameraUpdateFactory.newCameraPosition(new CameraPosition(position.target, position.zoom, position.tilt, angle));
            aMap.moveCamera(newCameraPosition);
            if (droneMarker != null) {
                droneMarker.setRotateAngle((aMap.getCameraPosition().bearing + heading) % 360);
            }

        } else {
            com.google.android.gms.maps.model.CameraPosition position = googleMap.getCameraPosition();
            // Both providers take the bearing in degrees clockwise from north, so the same angle
            // turns both maps alike.
            com.google.android.gms.maps.CameraUpdate newCameraPosition = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(position.target, position.zoom, position.tilt, angle));
            googleMap.moveCamera(newCameraPosition);
            if (googleDroneMarker != null) {
                googleDroneMarker.setRotation((googleMap.getCameraPosition().bearing + heading) % 360);
            }
        }
    }

    /**
     * Places or moves the target marker from a WGS84 point, and drops calls made before mapReady.
     * The first call creates the marker with the drone icon and later calls only move it; its
     * rotation is the map bearing plus orientation, modulo 360.
     */
    public void updateTargetMarker(double lng, double lat, float orientation) {
        if (!mapReady) {
            return;
        }
        if (useAMap) {
            // 将 WGS84 转换为 GCJ02（火星坐标）
            double[] marsCoor = CoordinateConverter.wgs84ToGcj02(lng, lat);
            // LatLng takes latitude first, so the converted pair is read as index 1, then index 0.
            LatLng newTargetLatLng = new LatLng(marsCoor[1], marsCoor[0]);
            if (targetMarker == null) {
                targetMarker = aMap.addMarker(new MarkerOptions()
                        .position(newTargetLatLng)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(DrawableIds.droneIcon)));
            } else {
                targetMarker.setPosition(newTargetLatLng);
            }
            targetMarker.setRotateAngle((aMap.getCameraPosition().bearing + orientation) % 360);
        } else {
            // Google Maps takes the WGS84 point as given, so no conversion is done.
            com.google.android.gms.maps.model.LatLng newLatLng = new com.google.android.gms.maps.model.LatLng(lat, lng);
            if (googleTargetMarker == null) {
                googleTargetMarker = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(newLatLng)
                        .anchor(0.5f, 0.5f)
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(DrawableIds.droneIcon)));
            } else {
                googleTargetMarker.setPosition(newLatLng);
            }
            googleTargetMarker.setRotation((googleMap.getCameraPosition().bearing + orientation) % 360);
        }
    }

    // 动态标记飞行器位置
    public void updateDroneMarker(double lng, double lat, int heading) {
        // Positions sent before mapReady are dropped; the first accepted one creates the drone
        // marker, and later ones move it.
        if (!mapReady) {
            return;
        }
        // Stored before the engine branch so that rotateMap can reapply the latest heading.
        this.heading = heading;
        if (useAMap) {
            // 此处直接使用 WGS84 转换为地图使用的 GCJ02
            double[] marsCoor = CoordinateConverter.wgs84ToGcj02(lng, lat);
            LatLng newDroneLatLng = new LatLng(marsCoor[1], marsCoor[0]);
            if (droneMarker == null) {
                droneMarker = aMap.addMarker(new MarkerOptions()
                        .position(newDroneLatLng)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(DrawableIds.droneIcon)));
            } else {
                droneMarker.setPosition(newDroneLatLng);
            }
            // The icon angle is map bearing plus heading: bearing 350 and heading 20 give 370 %
            // 360 = 10.
            droneMarker.setRotateAngle((aMap.getCameraPosition().bearing + heading) % 360);

        } else {
            com.google.android.gms.maps.model.LatLng newLatLng = new com.google.android.gms.maps.model.LatLng(lat, lng);
            if (googleDroneMarker == null) {
                googleDroneMarker = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(newLatLng)
                        .anchor(0.5f, 0.5f)
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(DrawableIds.droneIcon)));
            } else {
                googleDroneMarker.setPosition(newLatLng);
            }
            googleDroneMarker.setRotation((googleMap.getCameraPosition().bearing + heading) % 360);
        }
        // Keeps the info text's coordinates and distance in step with the new position.
        updateDroneInfoTitle();
    }

    // 绘制飞行路线
    public void drawFlightPath(List<LngLat> lngLatList) {
        // An empty list returns before anything is drawn, which also keeps the get(0) calls below
        // in range. Each call adds a new polyline that is not kept in a field, so earlier paths
        // stay on the map.
        if (lngLatList.isEmpty()) {
            return;
        }

        if (useAMap) {
            // The AMap path is 20 px wide with a texture bitmap; the Google path is 10 px wide in
            // a solid colour.
            PolylineOptions polylineOptions = new PolylineOptions().width(20f);
            List<LatLng> latLngList = new ArrayList<>();
            //直接取GPS的经纬度
            for (LngLat lngLat : lngLatList) {
                double[] marsCoor = CoordinateConverter.wgs84ToGcj02(lngLat.getLongitude(), lngLat.getLatitude());
                LatLng latLng = new LatLng(marsCoor[1], marsCoor[0]);
                latLngList.add(latLng);
            }
            polylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(DrawableIds.pathTexture));
            polylineOptions.addAll(latLngList);
            com.amap.api.maps.model.Polyline polyline = aMap.addPolyline(polylineOptions);
            //移动视角
            CameraPosition position = aMap.getCameraPosition();
            // The camera jumps to the first point with bearing reset to 0 (north), keeping zoom
            // and tilt.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(polyline.getPoints().get(0), position.zoom, position.tilt, 0));
            aMap.moveCamera(cameraUpdate);
            // Start and end markers are added only for more than three points: four points get
            // them, three do not.
            if (lngLatList.size() > 3) {
                //表头
                MarkerOptions options = new MarkerOptions();
                options.position(polyline.getPoints().get(0));
                options.icon(BitmapDescriptorFactory.fromResource(DrawableIds.pathStartIcon));
                aMap.addMarker(options);
                //表尾
                MarkerOptions tailoptions = new MarkerOptions();
                tailoptions.position(polyline.getPoints().get(polyline.getPoints().size() - 1));
                tailoptions.icon(BitmapDescriptorFactory.fromResource(DrawableIds.pathEndIcon));
                aMap.addMarker(tailoptions);
            }
        } else {
            com.google.android.gms.maps.model.PolylineOptions polylineOptions = new com.google.android.gms.maps.model.PolylineOptions();
            polylineOptions.width(10f);
            List<com.google.android.gms.maps.model.LatLng> latLngList = new ArrayList<>();
            //直接取GPS的经纬度
            for (LngLat lngLat : lngLatList) {
                com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(lngLat.getLatitude(), lngLat.getLongitude());
                latLngList.add(latLng);
            }
            polylineOptions.color(Color.parseColor("#3875FA"));
            polylineOptions.addAll(latLngList);
            com.google.android.gms.maps.model.Polyline polyline = googleMap.addPolyline(polylineOptions);
            //移动视角
            com.google.android.gms.maps.model.CameraPosition position = googleMap.getCameraPosition();
            com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(polyline.getPoints().get(0), position.zoom, position.tilt, 0));
            googleMap.moveCamera(cameraUpdate);
            if (lngLatList.size() > 3) {
                //表头
                com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();
                options.position(polyline.getPoints().get(0));
                options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(DrawableIds.pathStartIcon));
                googleMap.addMarker(options);
                //表尾
                com.google.android.gms.maps.model.MarkerOptions tailoptions = new com.google.android.gms.maps.model.MarkerOptions();
                tailoptions.position(polyline.getPoints().get(polyline.getPoints().size() - 1));
                tailoptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(DrawableIds.pathEndIcon));
                googleMap.addMarker(tailoptions);
            }
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // Moves the my-location marker but not the camera.
        setMyLocation(location);
    }

    /**
     * Provider and status changes are ignored; only new fixes are used.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Maps 0 to normal, 1 to satellite, and 2 to terrain on Google or AMap type 3; other values
     * change nothing. Only the map chosen in initMap is non-null, so one call of each pair runs.
     */
    public void setMapType(int type) {
        switch (type) {
            case 0:
                if (aMap != null) {
                    aMap.setMapType(com.amap.api.maps.AMap.MAP_TYPE_NORMAL);
                }
                if (googleMap != null) {
                    googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
                }
                break;
            case 1:
                if (aMap != null) {
                    aMap.setMapType(com.amap.api.maps.AMap.MAP_TYPE_SATELLITE);
                }
                if (googleMap != null) {
                    googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE);
                }
                break;
            case 2:
                if (aMap != null) {
                    aMap.setMapType(3);
                }
                if (googleMap != null) {
                    googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_TERRAIN);
                }
                break;
        }
    }

    /**
     * Stores the fix and creates or moves the user's marker; location must be non-null because its
     * coordinates are read at once. On AMap the marker is added as soon as the map object exists,
     * even before mapReady.
     */
    public void setMyLocation(Location location) {
        this.location = location;
        if (useAMap) {
            double[] marsCoor = CoordinateConverter.wgs84ToGcj02(location.getLongitude(), location.getLatitude());
            LatLng newLocationLatLng = new LatLng(marsCoor[1], marsCoor[0]);
            if (myLocationMarker == null) {
                myLocationMarker = aMap.addMarker(new MarkerOptions()
                        .position(newLocationLatLng)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(DrawableIds.myLocationIcon)));
            } else {
                myLocationMarker.setPosition(newLocationLatLng);
            }
        } else if (googleMap != null) {
            // Before the Google map is ready only the fix is kept; the ready callback places it.
            com.google.android.gms.maps.model.LatLng newLatLng = new com.google.android.gms.maps.model.LatLng(this.location.getLatitude(), this.location.getLongitude());
            if (googleMyLocationMarker == null) {
                googleMyLocationMarker = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(newLatLng)
                        .anchor(0.5f, 0.5f)
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(DrawableIds.myLocationIcon)));
            } else {
                googleMyLocationMarker.setPosition(newLatLng);
            }
        }
        // The drone title's distance depends on this fix, so the title is rebuilt on every new
        // location.
        updateDroneInfoTitle();
    }

    public void setOnMapReadyListener(OnMapReadyListener onMapReadyListener) {
        this.onMapReadyListener = onMapReadyListener;
    }

    /**
     * Ignores values until mapReady, and turns the map only when the value moves more than 2
     * degrees from the last applied one: from 100, a value of 102 is skipped and 103 rotates. The
     * difference is not wrapped, so 359 after 1 counts as 358 and rotates.
     */
    public void setOrientation(int orientation) {
        if (!mapReady) {
            return;
        }
        if (Math.abs(orientation - lastOrientation) > 2) {
            rotateMap(orientation);
            lastOrientation = orientation;
        }
    }

    /**
     * Notified from the delayed runnable in initMap, after mapReady is true and the camera has
     * been centred on any known fix.
     */
    public interface OnMapReadyListener {
        void onMapReady();
    }

}
