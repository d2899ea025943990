/*
 * Shows a map that tracks the user's GPS position and a drone, lets the user tap out a route of up
 * to 16 points, and posts no-fly-zone events. init picks one of two map backends, AMap or Google
 * Maps, from the last known location, and every drawing method then branches on useAMap. Only the
 * AMap branch converts WGS-84 coordinates to GCJ-02. Map taps go to addPoint, which keeps
 * pointList and the marker and path overlays in step; undoPoint and clearPoints unwind them, and
 * pointFlying freezes all three. Drone updates move the drone marker, stretch the fly line from
 * the start marker and run a throttled no-fly check. init must run before any other method, and
 * the map counts as ready only 1.5 s after it is created.
 */
package com.sj.baselibrary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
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
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.model.ZoneSetting;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.LocationHelper;
import com.valdelix.baselibrary.utils.VLog;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import app.res.DrawableIds;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.StringIds;
import app.model.ItemSource;
import app.drone.alerts.AppSettings;
import app.drone.alerts.CoordinateConverter;
import app.base.core.utils.MapSelector;
import app.maps.geo.poly.PolygonUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements LocationListener so the GPS fixes requested in init arrive in onLocationChanged.
 */
public class FlyMapView extends FrameLayout implements LocationListener {
    /**
     * One icon per route point, numbered in tap order; its 16 entries match the 16-point limit in
     * addPoint, so markerIcons[pointList.size()] is always in range there.
     */
    private static final int[] markerIcons = new int[]{
            DrawableIds.pointMarker1,
            DrawableIds.pointMarker2, DrawableIds.pointMarker3, DrawableIds.pointMarker4,
            DrawableIds.pointMarker5, DrawableIds.pointMarker6,
            DrawableIds.pointMarker7, DrawableIds.pointMarker8, DrawableIds.pointMarker9,
            DrawableIds.pointMarker10, DrawableIds.pointMarker11, DrawableIds.pointMarker12,
            DrawableIds.pointMarker13, DrawableIds.pointMarker14, DrawableIds.pointMarker15, DrawableIds.pointMarker16
    };
    /**
     * Static, so every instance shares it, and init resets it to 300. It is both the farthest a
     * new route point may be from the user's last location and the radius of the circle drawn
     * around that location.
     */
    public static int warningRadius = 300;
    /**
     * Throttle flag for checkNoFlyZone; a timer thread sets it back to true 10 s after each check.
     */
    private boolean warningEnabled = true;
    private LocationHelper locationHelper;
    private LinearLayout locateMenu, mapTypeMenu;
    private ImageView normalMapTypeView;
    private ImageView satelliteMapTypeView;
    private ImageView terrainMapTypeView;
    private CustomButton locateMenuButton, mapTypeMenuButton,locateButton, undoButton, clearButton, sendPointButton, droneLocateButton;

    /**
     * AMap overlays. Each has a Google counterpart below, and only the set matching useAMap gets
     * filled.
     */
    private Marker myLocationMarker, droneMarker, startMarker;
    private Circle myLocationCircle;
    private Polyline pathLine, flyLine;
    /**
     * Set by the delayed runnable in init; updateDronePosition, setStartPoint and setOrientation
     * do nothing while it is false.
     */
    private boolean mapReady;
    private AMap aMap;
    private Path clipPath;
    private boolean initialized = false;
    /**
     * Recorded in onSizeChanged and used to build the rounded clip path in dispatchDraw.
     */
    private int viewWidth, viewHeight;
    private boolean roundCorners = false;
    private OnMapReadyListener onMapReadyListener;
    private Location lastLocation;
    private TextureMapView mapView;
    private ItemSource noFlyZoneData;
    private CompassView compassView;
    /**
     * Heading last applied through setMapRotation while auto-rotate is on; starts at 0.
     */
    private int lastOrientation;
    private boolean showFlyLine = true;
    /**
     * Map taps add route points only while this is true; setFullScreen(false) clears it.
     */
    private boolean flyLineMode = false;
    /**
     * While true, addPoint, undoPoint, clearPoints and reset do nothing, so the route cannot
     * change mid-flight.
     */
    private boolean pointFlying = false;
    /**
     * Chosen once in init; picks the backend, the overlay fields, and whether coordinates are
     * converted to GCJ-02.
     */
    private boolean useAMap = true;

    /**
     * Filled only after getMapAsync calls back, so googleMap stays null for a while after init
     * returns.
     */
    private com.google.android.gms.maps.MapView googleMapView;
    private com.google.android.gms.maps.GoogleMap googleMap;
    private com.google.android.gms.maps.model.Marker googleMyLocationMarker;
    private com.google.android.gms.maps.model.Marker googleDroneMarker;
    private com.google.android.gms.maps.model.Polyline googlePathLine;
    private com.google.android.gms.maps.model.Marker googleStartMarker;
    private com.google.android.gms.maps.model.Polyline googleFlyLine;
    private com.google.android.gms.maps.model.Circle googleMyLocationCircle;

    /**
     * Route points in WGS-84, in tap order. The marker list of the active backend holds one marker
     * per point in the same order, which undoPoint relies on.
     */
    private List<LngLat> pointList = new ArrayList<>();
    private List<Marker> amapPointMarkers = new ArrayList<>();
    /**
     * The overlays checkNoFlyZone tests the drone against; refreshNoFlyZone refills them.
     */
    private List<Polygon> noFlyPolygons = new ArrayList<>();
    private List<Circle> noFlyCircles = new ArrayList<>();
    private List<com.google.android.gms.maps.model.Marker> googlePointMarkers = new ArrayList<>();
    private List<com.google.android.gms.maps.model.Polygon> googlePolygons = new ArrayList<>();
    private List<com.google.android.gms.maps.model.Circle> googleCircles = new ArrayList<>();

    /**
     * Guards run in order: frozen, not in fly-line mode, too far from the user, 16 points already.
     * A rejected tap shows a toast for the last two and changes nothing.
     */
    private void addPoint(LngLat point) {
        if (pointFlying) return;

        if (!flyLineMode) return;

        // With no location fix yet, the distance check is skipped and any point is accepted.
        if (lastLocation != null) {
            double dist = LocationHelper.distance(
                    lastLocation.getLongitude(),
                    lastLocation.getLatitude(),
                    point.getLongitude(),
                    point.getLatitude());
            // For example, with warningRadius 300, a tap 350 from the last location is rejected
            // with the formatted message, while one 250 away passes.
            if (dist > warningRadius) {
                String msg = String.format(getResources().getString(StringIds.pointTooFarFormat), warningRadius);
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (pointList.size() >= 16) {
            Toast.makeText(getContext(), StringIds.pointLimitReached, Toast.LENGTH_SHORT).show();
            return;
        }

        if (useAMap) {
            // The converter returns longitude at index 0 and latitude at index 1, so LatLng takes
            // them swapped.
            double[] gcjXY = CoordinateConverter.wgs84ToGcj02(point.getLongitude(), point.getLatitude());
            LatLng latLng = new LatLng(gcjXY[1], gcjXY[0]);

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            // The icon is picked by the count before this point is added: the first point uses
            // markerIcons[0] and the fourth uses markerIcons[3].
            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcons[pointList.size()]));

            Marker marker = aMap.addMarker(markerOptions);
            amapPointMarkers.add(marker);

            PolylineOptions polylineOption = new PolylineOptions()
                    .color(Color.parseColor("#FF959595")).width(8);

            // The path is rebuilt from every marker each time, so it always joins the points in
            // tap order.
            for (Marker pointMarker : amapPointMarkers) {
                polylineOption.add(pointMarker.getPosition());
            }
            // The first point creates the polyline; later points replace its options on the same
            // overlay.
            if (pathLine == null) {
                pathLine = aMap.addPolyline(polylineOption);
            } else {
                pathLine.setOptions(polylineOption);
            }
        } else {
            // The Google map takes the raw WGS-84 coordinates.
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(
                    point.getLatitude(), point.getLongitude()
            );

            com.google.android.gms.maps.model.MarkerOptions markerOptions
                    = new com.google.android.gms.maps.model.MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(
                    com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(markerIcons[pointList.size()]));

            com.google.android.gms.maps.model.Marker marker = googleMap.addMarker(markerOptions);
            googlePointMarkers.add(marker);

            com.google.android.gms.maps.model.PolylineOptions polylineOptions
                    = new com.google.android.gms.maps.model.PolylineOptions();
            polylineOptions.color(Color.parseColor("#FF959595"));
            polylineOptions.width(8);

            for (com.google.android.gms.maps.model.Marker pointMarker : googlePointMarkers) {
                polylineOptions.add(pointMarker.getPosition());
            }
            // Unlike the AMap branch, the Google path line is removed and added again on each new
            // point.
            if (googlePathLine != null) {
                googlePathLine.remove();
            }
            googlePathLine = googleMap.addPolyline(polylineOptions);
        }
        // The point is stored last, so the earlier pointList.size() calls still count only the
        // previous points.
        pointList.add(point);
    }

    /**
     * Runs the no-fly test at most once per 10 s window. Polygons are tested before circles, and
     * the first hit posts a code 501 EventMessage with data true. A check that finds no zone posts
     * data false. Each check that passes the throttle posts exactly one event.
     */
    private void checkNoFlyZone(double longitude, double latitude) {
        if (warningEnabled) {
            // The flag drops before the test and a new Timer raises it 10 s later. Example: an
            // update at 0 s is checked, one at 3 s returns with nothing posted, and the first
            // update after 10 s is checked again.
            warningEnabled = false;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    warningEnabled = true;
                }
            }, 10000);
            boolean inZone = false;

            if (useAMap) {
                // AMap overlays were drawn in GCJ-02, so the drone position is converted the same
                // way before the containment tests.
                double[] gcjXY = CoordinateConverter.wgs84ToGcj02(longitude, latitude);
                LatLng target = new LatLng(gcjXY[1], gcjXY[0]);
                if (!inZone) {
                    // The break stops at the first polygon that holds the drone, so one event is
                    // posted even when zones overlap.
                    for (Polygon polygon : noFlyPolygons) {
                        if (polygon.contains(target)) {
                            inZone = true;
                            VLog.logInfo("飞机正在禁飞区的多边形里面");
                            FileLogger.log("飞机正在禁飞区的多边形里面");
                            EventMessage eventMessage = new EventMessage(501);
                            eventMessage.data = true;
                            EventBus.getDefault().post(eventMessage);
                            break;
                        }
                    }
                }
                if (!inZone) {
                    for (Circle circle : noFlyCircles) {
                        if (circle.contains(target)) {
                            inZone = true;
                            VLog.logInfo("飞机正在禁飞区的圆形里面");
                            FileLogger.log("飞机正在禁飞区的圆形里面");
                            EventMessage eventMessage = new EventMessage(501);
                            eventMessage.data = true;
                            EventBus.getDefault().post(eventMessage);
                            break;
                        }
                    }
                }
            } else {
                if (!inZone) {
                    for (com.google.android.gms.maps.model.Polygon polygon : googlePolygons) {
                        // The Google overlays hold raw coordinates, so the unconverted position is
                        // tested against each polygon's vertex list.
                        boolean inPolygon = PolygonUtils.containsLocation(
                                new com.google.android.gms.maps.model.LatLng(latitude, longitude)
                                , polygon.getPoints(), false);
                        if (inPolygon) {
                            inZone = true;
                            VLog.logInfo("飞机正在禁飞区的多边形里面");
                            FileLogger.log("飞机正在禁飞区的多边形里面");
                            EventMessage eventMessage = new EventMessage(501);
                            eventMessage.data = true;
                            EventBus.getDefault().post(eventMessage);
                            break;
                        }
                    }
                }
                if (!inZone) {
                    for (com.google.android.gms.maps.model.Circle circle : googleCircles) {
                        // A point exactly on the circle's edge counts as inside, because the test
                        // is distance <= radius.
                        double distance = LocationHelper.distance(longitude, latitude,
                                circle.getCenter().longitude, circle.getCenter().latitude);
                        if (distance <= circle.getRadius()) {
                            inZone = true;
                            VLog.logInfo("飞机正在禁飞区的圆形里面");
                            FileLogger.log("飞机正在禁飞区的圆形里面");
                            EventMessage eventMessage = new EventMessage(501);
                            eventMessage.data = true;
                            EventBus.getDefault().post(eventMessage);
                            break;
                        }
                    }
                }
            }
            // This also fires when no zones are loaded, so every check reports one state or the
            // other.
            if (!inZone) {
                EventMessage eventMessage = new EventMessage(501);
                eventMessage.data = false;
                EventBus.getDefault().post(eventMessage);
            }
        }
    }


    /**
     * Both marker lists are emptied whatever the backend; the inactive list is already empty.
     */
    private void clearPoints() {
        if (pointFlying) return;

        pointList.clear();

        if (amapPointMarkers != null) {
            for (Marker marker : amapPointMarkers) {
                marker.remove();
            }
            amapPointMarkers.clear();
        }
        if (googlePointMarkers != null) {
            for (com.google.android.gms.maps.model.Marker marker : googlePointMarkers) {
                marker.remove();
            }
            googlePointMarkers.clear();
        }

        // The path field is nulled so the next addPoint creates a new polyline instead of updating
        // a removed one.
        if (pathLine != null) {
            pathLine.remove();
            pathLine = null;
        }
        if (googlePathLine != null) {
            googlePathLine.remove();
            googlePathLine = null;
        }
    }

    /**
     * Removes the last point and its marker. Calls on an empty route do nothing.
     */
    private void undoPoint() {
        if (pointFlying) return;

        if (pointList.size() > 0) {
            pointList.remove(pointList.size() - 1);
        }

        if (amapPointMarkers != null && amapPointMarkers.size() > 0) {
            Marker removedMarker = amapPointMarkers.get(amapPointMarkers.size() - 1);
            removedMarker.remove();
            amapPointMarkers.remove(removedMarker);
        }
        if (googlePointMarkers != null && googlePointMarkers.size() > 0) {
            com.google.android.gms.maps.model.Marker removedMarker = googlePointMarkers.get(
                    googlePointMarkers.size() - 1);
            removedMarker.remove();
            googlePointMarkers.remove(removedMarker);
        }

        // The path is redrawn from the remaining markers, or removed once none are left. Example:
        // going from 3 points to 2 leaves a two-vertex line, and going from 1 to 0 removes the
        // line and nulls the field.
        if (pathLine != null) {
            if (amapPointMarkers != null && amapPointMarkers.size() > 0) {
                PolylineOptions polylineOption = new PolylineOptions()
                        .color(Color.parseColor("#FF959595")).width(8);

                for (Marker marker : amapPointMarkers) {
                    polylineOption.add(marker.getPosition());
                }

                pathLine.setOptions(polylineOption);
            } else {
                pathLine.remove();
                pathLine = null;
            }
        }
        // Here the Google line is updated in place with setPoints, while addPoint removes and
        // re-adds it.
        if (googlePathLine != null) {
            if (googlePointMarkers != null && googlePointMarkers.size() > 0) {
                List<com.google.android.gms.maps.model.LatLng> latLngList = new ArrayList<>();
                for (com.google.android.gms.maps.model.Marker marker : googlePointMarkers) {
                    latLngList.add(marker.getPosition());
                }
                googlePathLine.setPoints(latLngList);
            } else {
                googlePathLine.remove();
                googlePathLine = null;
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels for this display, truncating any fraction.
     */
    private int dpToPx(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().
                getDisplayMetrics()));
    }

    /**
     * Needs the views found in init; calling it earlier would dereference null buttons.
     */
    private void initListeners() {
        locateMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening one menu closes the other, so at most one of the two is visible.
                mapTypeMenu.setVisibility(GONE);
                locateMenu.setVisibility(ViewUtils.isVisible(locateMenu) ? GONE : VISIBLE);
            }
        });

        mapTypeMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                locateMenu.setVisibility(GONE);
                mapTypeMenu.setVisibility(ViewUtils.isVisible(mapTypeMenu) ? GONE : VISIBLE);
            }
        });

        normalMapTypeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The indices 0, 1 and 2 match the cases in setMapType.
                setMapType(0);
            }
        });

        satelliteMapTypeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setMapType(1);
            }
        });

        terrainMapTypeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setMapType(2);
            }
        });

        locateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToMyLocation();
                locateMenu.setVisibility(GONE);
            }
        });

        droneLocateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToDrone();
                locateMenu.setVisibility(GONE);
            }
        });

        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                undoPoint();
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPoints();
            }
        });

        compassView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips auto-rotate. With it on, setOrientation turns the map to each heading.
                // With it off, the next setOrientation call resets the map to north up.
                compassView.setAutoRotate(!compassView.isAutoRotate());
                compassView.invalidate();
            }
        });
    }

    /**
     * Does nothing until updateDronePosition has created the drone marker. Zoom is raised to at
     * least 19 but never lowered: 15 becomes 19 and 20 stays 20. Tilt and bearing are kept.
     */
    private void moveToDrone() {
        if (useAMap) {
            if (droneMarker != null) {
                CameraPosition cameraPosition = aMap.getCameraPosition();
                float zoom = cameraPosition.zoom > 19 ? cameraPosition.zoom : 19;
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(
                                droneMarker.getPosition(),
                                zoom,
                                cameraPosition.tilt,
                                cameraPosition.bearing)
                );
                aMap.moveCamera(update);
            }
        } else {
            if (googleDroneMarker != null) {
                com.google.android.gms.maps.model.CameraPosition cameraPosition
                        = googleMap.getCameraPosition();
                float zoom = cameraPosition.zoom > 19 ? cameraPosition.zoom : 19;
                com.google.android.gms.maps.CameraUpdate update
                        = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(
                        googleDroneMarker.getPosition(), zoom,
                        cameraPosition.tilt,
                        cameraPosition.bearing
                ));
                googleMap.moveCamera(update);
            }
        }
    }

    /**
     * Passes the lifecycle call to whichever map view init created; the other one is null.
     */
    public void destroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (googleMapView != null) {
            googleMapView.onDestroy();
        }
        // init asked for GPS updates for this view; they end with it.
        if (locationHelper != null) {
            locationHelper.removeListener(this);
        }
    }

    /**
     * Pauses whichever map view exists; resume below mirrors it.
     */
    public void pause() {
        if (mapView != null) {
            mapView.onPause();
        }
        if (googleMapView != null) {
            googleMapView.onPause();
        }
    }

    public void resume() {
        if (mapView != null) {
            mapView.onResume();
        }
        if (googleMapView != null) {
            googleMapView.onResume();
        }
    }

    /**
     * Keeps the camera target, zoom and tilt and replaces only the bearing with the given angle.
     * Before the Google map is ready, googleMap is still null on that branch.
     */
    public void setMapRotation(float angle) {
        if (useAMap) {
            CameraPosition cameraPosition = aMap.getCameraPosition();
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(cameraPosition.target, cameraPosition.zoom,
                            cameraPosition.tilt, angle)
            );
            aMap.moveCamera(update);
        } else {
            // The Google map takes the angle unchanged too, so an angle of 0 is north up on both.
            com.google.android.gms.maps.model.CameraPosition cameraPosition = googleMap.getCameraPosition();
            com.google.android.gms.maps.CameraUpdate update =
                    com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(cameraPosition.target,
                            cameraPosition.zoom, cameraPosition.tilt, angle));
            googleMap.moveCamera(update);
        }
    }

    /**
     * Takes WGS-84 coordinates and a heading and ignores every call until mapReady. It moves or
     * creates the drone marker, redraws the fly line and then runs the no-fly check.
     */
    public void updateDronePosition(double longitude, double latitude, float angle) {
        if (!mapReady) return;

        if (useAMap) {
            double[] gcjXY = CoordinateConverter.wgs84ToGcj02(longitude, latitude);
            LatLng latLng = new LatLng(gcjXY[1], gcjXY[0]);
            // The drone marker is created on the first update and only moved after that.
            if (droneMarker == null) {
                droneMarker = aMap.addMarker(new MarkerOptions()
                        .position(latLng).anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(DrawableIds.droneIcon)));
            } else {
                droneMarker.setPosition(latLng);
            }
            // The icon angle adds the map bearing to the heading, wrapped below 360. Example:
            // bearing 350 and heading 20 give 10.
            float rotation = aMap.getCameraPosition().bearing;
            droneMarker.setRotateAngle((rotation + angle) % 360);

            // The fly line is drawn only after setStartPoint has placed a start marker and while
            // showFlyLine is on. It always has two vertices, the start and the current drone
            // position.
            if (showFlyLine && startMarker != null) {
                List<LatLng> points = new ArrayList<>();
                points.add(startMarker.getPosition());
                points.add(latLng);
                if (flyLine == null) {
                    flyLine = aMap.addPolyline(new PolylineOptions()
                            .addAll(points).width(10).color(
                                    Color.parseColor("#ceff0000")
                            ));
                } else {
                    flyLine.setPoints(points);
                }
            }
        } else {
            // No conversion here, matching the Google overlays drawn from raw coordinates.
            com.google.android.gms.maps.model.LatLng latLng =
                    new com.google.android.gms.maps.model.LatLng(latitude, longitude);
            if (googleDroneMarker == null) {
                com.google.android.gms.maps.model.MarkerOptions markerOptions =
                        new com.google.android.gms.maps.model.MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(DrawableIds.droneIcon));
                googleDroneMarker = googleMap.addMarker(markerOptions);
            } else {
                googleDroneMarker.setPosition(latLng);
            }
            // Same formula as the AMap branch; the Google marker takes it through setRotation.
            googleDroneMarker.setRotation((googleMap.getCameraPosition().bearing + angle) % 360);

            if (showFlyLine && googleStartMarker != null) {
                List<com.google.android.gms.maps.model.LatLng> points = new ArrayList<>();
                points.add(googleStartMarker.getPosition());
                points.add(latLng);
                if (googleFlyLine == null) {
                    com.google.android.gms.maps.model.PolylineOptions polylineOptions =
                            new com.google.android.gms.maps.model.PolylineOptions();
                    polylineOptions.addAll(points);
                    polylineOptions.width(10);
                    polylineOptions.color(Color.parseColor("#ceff0000"));
                    googleFlyLine = googleMap.addPolyline(polylineOptions);
                } else {
                    googleFlyLine.setPoints(points);
                }
            }
        }

        // Called on every update with the raw WGS-84 values; the 10 s throttle inside decides
        // whether a check actually runs.
        checkNoFlyZone(longitude, latitude);
    }

    /**
     * Ignored until mapReady is set. clearFlyLine runs first and removes the start marker and fly
     * line, so the next drone update draws a fresh line from the new start.
     */
    public void setStartPoint(LngLat point) {
        if (!mapReady) return;

        clearFlyLine();

        if (useAMap) {
            // The start marker keeps the converted position, which updateDronePosition joins to
            // the converted drone position.
            double[] gcjXY = CoordinateConverter.wgs84ToGcj02(point.getLongitude(), point.getLatitude());
            LatLng latLng = new LatLng(gcjXY[1], gcjXY[0]);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(DrawableIds.startPointIcon));
            startMarker = aMap.addMarker(markerOptions);
        } else {
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(
                    point.getLatitude(), point.getLongitude()
            );

            com.google.android.gms.maps.model.MarkerOptions markerOptions
                    = new com.google.android.gms.maps.model.MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(
                    com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(DrawableIds.startPointIcon));

            googleStartMarker = googleMap.addMarker(markerOptions);
        }
    }


    /**
     * Looks only at the AMap start marker and fly line fields.
     */
    public boolean hasFlyLine() {
        return startMarker != null || flyLine != null;
    }

    /**
     * Redraws the no-fly zones of the kinds that the zone settings show; checkNoFlyZone tests the
     * drone against these overlays.
     */
    public void refreshNoFlyZone() {
        // Without zone data, existing overlays are left as they are and nothing is drawn.
        if (noFlyZoneData != null) {
            // Old overlays are removed first, so repeated refreshes do not stack duplicates, and
            // kinds newly hidden in the settings disappear.
            clearNoFlyZoneOverlays();
            ZoneSetting zoneSetting = AppSettings.getInstance().getZoneSetting();
            for (ItemSource.Item item : noFlyZoneData.getItems()) {
                // Only kinds the current zone settings show are drawn, and only those can trigger
                // checkNoFlyZone.
                if (item.kind.isShown(zoneSetting)) {
                    addNoFlyZone(item);
                }
            }
        }
    }

    /**
     * An item with a point list becomes a polygon; any other item is drawn as a circle from its
     * center and radius, so those items need a center. Both shapes use a translucent fill and the
     * same stroke color as the fly line.
     */
    private void addNoFlyZone(ItemSource.Item item) {
        int fillColor = Color.parseColor("#40ff0000");
        int strokeColor = Color.parseColor("#ceff0000");
        if (useAMap) {
            if (item.points != null) {
                List<LatLng> points = new ArrayList<>();
                for (LngLat point : item.points) {
                    double[] gcjXY = CoordinateConverter.wgs84ToGcj02(point.getLongitude(), point.getLatitude());
                    points.add(new LatLng(gcjXY[1], gcjXY[0]));
                }
                noFlyPolygons.add(aMap.addPolygon(new PolygonOptions().addAll(points)
                        .fillColor(fillColor).strokeColor(strokeColor).strokeWidth(4)));
            } else {
                // Only the center is converted; the radius is a distance and passes through
                // unchanged.
                double[] gcjXY = CoordinateConverter.wgs84ToGcj02(item.center.getLongitude(), item.center.getLatitude());
                noFlyCircles.add(aMap.addCircle(new CircleOptions().center(new LatLng(gcjXY[1], gcjXY[0]))
                        .radius(item.radius).fillColor(fillColor).strokeColor(strokeColor).strokeWidth(4)));
            }
        } else {
            if (item.points != null) {
                List<com.google.android.gms.maps.model.LatLng> points = new ArrayList<>();
                for (LngLat point : item.points) {
                    points.add(new com.google.android.gms.maps.model.LatLng(point.getLatitude(), point.getLongitude()));
                }
                googlePolygons.add(googleMap.addPolygon(new com.google.android.gms.maps.model.PolygonOptions()
                        .addAll(points).fillColor(fillColor).strokeColor(strokeColor).strokeWidth(4)));
            } else {
                googleCircles.add(googleMap.addCircle(new com.google.android.gms.maps.model.CircleOptions()
                        .center(new com.google.android.gms.maps.model.LatLng(item.center.getLatitude(), item.center.getLongitude()))
                        .radius(item.radius).fillColor(fillColor).strokeColor(strokeColor).strokeWidth(4)));
            }
        }
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are clipped to a rounded rectangle with a 5 dp corner radius. The path is built
        // on the first draw with rounding on, from the size recorded in onSizeChanged, and is
        // reused on later draws until the size changes.
        if (roundCorners) {
            if (clipPath == null) {
                clipPath = new Path();
                clipPath.setFillType(Path.FillType.EVEN_ODD);
                clipPath.addRoundRect(
                        new RectF(0, 0, viewWidth, viewHeight),
                        dpToPx(5), dpToPx(5),
                        Path.Direction.CW);
            }
            canvas.clipPath(clipPath);
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Returns the view's own list, so the caller sees later taps and undos; edits made through it
     * are not reflected in the markers.
     */
    public List<LngLat> getLngLatList() {
        return pointList;
    }

    @Override
    public void onLocationChanged(Location location) {
        setMyLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The clip path is built again at the new size on the next draw.
        clipPath = null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Empties all four overlay lists whatever the backend. Until the next refresh, checkNoFlyZone
     * finds no zone and posts false.
     */
    public void clearNoFlyZoneOverlays() {
        for (Polygon polygon : noFlyPolygons) {
            polygon.remove();
        }
        noFlyPolygons.clear();
        for (Circle circle : noFlyCircles) {
            circle.remove();
        }
        noFlyCircles.clear();
        for (com.google.android.gms.maps.model.Polygon polygon : googlePolygons) {
            polygon.remove();
        }
        googlePolygons.clear();
        for (com.google.android.gms.maps.model.Circle circle : googleCircles) {
            circle.remove();
        }
        googleCircles.clear();
    }

    /**
     * Clears both fields, so hasFlyLine returns false afterwards, and the Google map's pair.
     */
    public void clearFlyLine() {
        if (startMarker != null) {
            startMarker.remove();
        }
        startMarker = null;
        if (flyLine != null) {
            flyLine.remove();
        }
        flyLine = null;
        if (googleStartMarker != null) {
            googleStartMarker.remove();
        }
        googleStartMarker = null;
        if (googleFlyLine != null) {
            googleFlyLine.remove();
        }
        googleFlyLine = null;
    }

    /**
     * Besides gating map taps, this shows or hides the clear, undo and send buttons together.
     */
    public void setFlyLineMode(boolean flyLineMode) {
        this.flyLineMode = flyLineMode;
        if (flyLineMode) {
            ViewUtils.show(clearButton, undoButton, sendPointButton);
        } else {
            ViewUtils.hide(clearButton, undoButton, sendPointButton);
        }
    }

    /**
     * Leaving full screen also turns fly-line mode off, so taps stop adding points. Entering full
     * screen shows only the menus and compass; the editing buttons come back through
     * setFlyLineMode(true). The scale control exists only on the AMap.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            if (useAMap) {
                aMap.getUiSettings().setScaleControlsEnabled(true);
            }
            ViewUtils.show(locateMenuButton, mapTypeMenuButton, compassView);
        } else {
            flyLineMode = false;
            if (useAMap) {
                aMap.getUiSettings().setScaleControlsEnabled(false);
            }
            ViewUtils.hide(locateMenuButton, mapTypeMenuButton, clearButton, undoButton, sendPointButton,
                    compassView);
        }
    }

    /**
     * Every highlight is cleared first so only the chosen option is marked. The type is applied to
     * each map that exists, and the menu closes afterwards.
     */
    public void setMapType(int type) {
        normalMapTypeView.setBackgroundResource(0);
        satelliteMapTypeView.setBackgroundResource(0);
        terrainMapTypeView.setBackgroundResource(0);

        // A type outside 0 to 2 leaves no option highlighted and the map type unchanged, but the
        // menu still closes.
        switch (type){
            case 0:
                normalMapTypeView.setBackgroundResource(DrawableIds.mapTypeSelected);
                if (aMap != null) {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                }
                if (googleMap != null) {
                    googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
                }
                break;
            case 1:
                satelliteMapTypeView.setBackgroundResource(DrawableIds.mapTypeSelected);
                if (aMap != null) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                }
                if (googleMap != null) {
                    googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE);
                }
                break;
            case 2:
                terrainMapTypeView.setBackgroundResource(DrawableIds.mapTypeSelected);
                if (aMap != null) {
                    aMap.setMapType(3);
                }
                if (googleMap != null) {
                    googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_TERRAIN);
                }
                break;
        }
        mapTypeMenu.setVisibility(GONE);
    }

    public void setMyLocation(Location location) {
        // Stored before the backend branch, so addPoint's distance check and the ready runnable
        // can use it even while the Google map is not ready.
        lastLocation = location;
        if (useAMap) {
            double[] gcjXY = CoordinateConverter.wgs84ToGcj02(
                    location.getLongitude(),
                    location.getLatitude()
            );
            LatLng latLng = new LatLng(gcjXY[1], gcjXY[0]);
            if (myLocationMarker == null) {
                myLocationMarker = aMap.addMarker(new MarkerOptions()
                        .position(latLng).anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(DrawableIds.myLocationIcon)));
            } else {
                myLocationMarker.setPosition(latLng);
            }

            // The radius is reread from the static warningRadius on every fix, so a change to it
            // shows on the next fix.
            if (myLocationCircle == null) {
                myLocationCircle = aMap.addCircle(new CircleOptions()
                        .center(latLng).radius(warningRadius)
                        .fillColor(0)
                        .strokeColor(Color.parseColor("#ceff0000")).strokeWidth(6));
            } else {
                myLocationCircle.setCenter(latLng);
                myLocationCircle.setRadius(warningRadius);
            }
        } else {
            // the Google map is created asynchronously; it replays the last location once ready
            if (googleMap == null) return;
            com.google.android.gms.maps.model.LatLng latLng =
                    new com.google.android.gms.maps.model.LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            if (googleMyLocationMarker == null) {
                com.google.android.gms.maps.model.MarkerOptions markerOptions =
                        new com.google.android.gms.maps.model.MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(DrawableIds.myLocationIcon));
                googleMyLocationMarker = googleMap.addMarker(markerOptions);
            } else {
                googleMyLocationMarker.setPosition(latLng);
            }

            if (googleMyLocationCircle == null) {
                com.google.android.gms.maps.model.CircleOptions circleOptions =
                        new com.google.android.gms.maps.model.CircleOptions();
                circleOptions.center(latLng);
                circleOptions.radius(warningRadius);
                circleOptions.fillColor(0);
                circleOptions.strokeColor(Color.parseColor("#ceff0000"));
                circleOptions.strokeWidth(6);
                googleMyLocationCircle = googleMap.addCircle(circleOptions);
            } else {
                googleMyLocationCircle.setCenter(latLng);
                googleMyLocationCircle.setRadius(warningRadius);
            }
        }
    }

    /**
     * Stores the data and redraws the overlays at once with the current zone settings.
     */
    public void setNoFlyZoneData(ItemSource noFlyZoneData) {
        this.noFlyZoneData = noFlyZoneData;
        refreshNoFlyZone();
    }

    /**
     * Called once from the ready runnable in init; a listener set after that runnable has run is
     * never called.
     */
    public void setOnMapReadyListener(OnMapReadyListener onMapReadyListener) {
        this.onMapReadyListener = onMapReadyListener;
    }

    /**
     * Needs init first, because sendPointButton is found there.
     */
    public void setOnSendPointClickListener(OnClickListener listener) {
        sendPointButton.setOnClickListener(listener);
    }

    /**
     * Ignored before the map is ready. The compass always gets the heading, and the map follows it
     * only while auto-rotate is on.
     */
    public void setOrientation(int orientation) {
        if (compassView == null || !mapReady) return;
        compassView.setOrientation(orientation);
        if (compassView.isAutoRotate()) {
            // Changes of 2 or less are skipped to avoid constant camera moves. Example: with
            // lastOrientation 90, a heading of 92 is ignored and 93 rotates the map and is stored.
            if (Math.abs(orientation - lastOrientation) > 2) {
                setMapRotation(orientation);
                lastOrientation = orientation;
            }
        } else {
            // With auto-rotate off, every call resets the map to north up.
            setMapRotation(0);
        }
    }

    public void setPointFlying(boolean pointFlying) {
        this.pointFlying = pointFlying;
    }

    /**
     * invalidate makes dispatchDraw run again with or without the rounded clip.
     */
    public void setRound(boolean round) {
        roundCorners = round;
        invalidate();
    }

    /**
     * Turning the line off removes both backends' fly lines. Turning it on draws nothing by
     * itself; the next drone update recreates the line if a start point exists.
     */
    public void setShowToFlyLine(boolean showToFlyLine) {
        showFlyLine = showToFlyLine;
        if (!showToFlyLine) {
            if (flyLine != null) {
                flyLine.remove();
            }
            flyLine = null;
            if (googleFlyLine != null) {
                googleFlyLine.remove();
            }
            googleFlyLine = null;
        }
    }


    /**
     * Called when the map counts as ready, 1.5 s after the map is created.
     */
    public static interface OnMapReadyListener {
        public void onMapReady();
    }

    /**
     * Only sets up the frame; init must be called before the other methods, which use views and
     * maps created there.
     */
    public FlyMapView(Context context) {
        super(context);
    }

    /**
     * Clears the route, and like clearPoints does nothing while pointFlying is set.
     */
    public void reset() {
        clearPoints();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Builds the map, the overlay controls and the GPS subscription. The ready step comes 1.5 s
     * after the AMap is created, or 1.5 s after the Google map callback.
     */
    @SuppressLint("MissingPermission")
    public void init(Context context) {
        // Reset here because the field is static and shared with other instances.
        warningRadius = 300;
        locationHelper = new LocationHelper(context);
        lastLocation = locationHelper.getLastKnownLocation();

        // The backend is chosen once from the last known location, or by a location-free rule when
        // there is no fix; later fixes do not switch it.
        useAMap = lastLocation != null ? MapSelector.shouldUseAMap(context,
                lastLocation.getLatitude(), lastLocation.getLongitude()) : MapSelector.shouldUseAMapWithoutLocation(context);
        if (useAMap) {
            mapView = new TextureMapView(context);
            addView(mapView);
            // The map view's onCreate must run before getMap and before any overlay is added.
            mapView.onCreate(null);

            aMap = mapView.getMap();

            UiSettings settings = aMap.getUiSettings();
            // Tilt and rotation gestures are off; rotation comes only from setMapRotation.
            settings.setTiltGesturesEnabled(false);
            settings.setRotateGesturesEnabled(false);
            settings.setZoomControlsEnabled(false);
            settings.setScaleControlsEnabled(true);
            settings.setLogoPosition(2);
            settings.setCompassEnabled(false);
            aMap.setMinZoomLevel(12);

            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Taps arrive in GCJ-02 and are converted back, so pointList holds WGS-84 on
                    // both backends.
                    double[] wgs84XY = CoordinateConverter.gcjToWgs84(
                            latLng.longitude, latLng.latitude
                    );
                    addPoint(new LngLat(wgs84XY[0], wgs84XY[1]));
                }
            });

            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    // Centers on the user once the tiles load, if a location marker exists by
                    // then.
                    moveToMyLocation();
                }
            });

            // After the delay the map counts as ready: drone and start-point updates are accepted,
            // the known location is drawn and centered, and the listener is told.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapReady = true;
                    if (lastLocation != null) {
                        setMyLocation(lastLocation);
                        moveToMyLocation();
                    }
                    if (onMapReadyListener != null) {
                        onMapReadyListener.onMapReady();
                    }
                }
            }, 1500);
        } else {
            googleMapView = new com.google.android.gms.maps.MapView(context);
            addView(googleMapView);
            googleMapView.onCreate(null);
            // Everything that needs googleMap happens inside this callback, which can come well
            // after init returns.
            googleMapView.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
                @Override
                public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
                    googleMap = map;
                    com.google.android.gms.maps.UiSettings settings = map.getUiSettings();
                    settings.setZoomControlsEnabled(false);
                    settings.setIndoorLevelPickerEnabled(false);
                    settings.setCompassEnabled(true);
                    settings.setMyLocationButtonEnabled(true);
                    settings.setScrollGesturesEnabled(true);
                    settings.setZoomGesturesEnabled(true);
                    settings.setTiltGesturesEnabled(true);
                    settings.setRotateGesturesEnabled(true);
                    settings.setMapToolbarEnabled(false);

                    googleMap.setMinZoomPreference(12);
                    // The built-in location layer stays off; setMyLocation draws its own marker
                    // and warning circle.
                    googleMap.setMyLocationEnabled(false);
                    googleMap.setOnMapClickListener(new com.google.android.gms.maps.GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
                            addPoint(new LngLat(latLng.longitude, latLng.latitude));
                        }
                    });

                    // The same 1.5 s delay as the AMap branch, counted from the map callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mapReady = true;
                            if (lastLocation != null) {
                                setMyLocation(lastLocation);
                                moveToMyLocation();
                            }
                            if (onMapReadyListener != null) {
                                onMapReadyListener.onMapReady();
                            }
                        }
                    }, 1500);
                }
            });
        }

        // The controls are added after the map view, so the frame draws them on top of it. The
        // lookups below need this inflation first.
        inflate(context, LayoutRes.flyMapControls, this);

        locateMenuButton = findViewById(ResourceIds.locateMenuButton);
        mapTypeMenuButton = findViewById(ResourceIds.mapTypeMenuButton);
        clearButton = findViewById(ResourceIds.clearButton);
        undoButton = findViewById(ResourceIds.undoButton);

        locateMenu = findViewById(ResourceIds.locateMenu);
        mapTypeMenu = findViewById(ResourceIds.mapTypeMenu);

        normalMapTypeView = findViewById(ResourceIds.normalMapType);
        satelliteMapTypeView = findViewById(ResourceIds.satelliteMapType);
        terrainMapTypeView = findViewById(ResourceIds.terrainMapType);

        locateButton = findViewById(ResourceIds.locateButton);
        droneLocateButton = findViewById(ResourceIds.droneLocateButton);
        clearButton = findViewById(ResourceIds.clearButton);

        sendPointButton = findViewById(ResourceIds.sendPointButton);
        compassView = findViewById(ResourceIds.compassView);
        // Listeners are attached only after every view above has been found.
        initListeners();
        // Fixes from here on reach onLocationChanged.
        locationHelper.requestGpsUpdates(this);
        // The view starts compact: menus, editing buttons and compass hidden, and fly-line mode
        // off.
        setFullScreen(false);
        initialized = true;
    }

    /**
     * Does nothing until a location marker exists. Like moveToDrone, it zooms to at least 19 and
     * keeps tilt and bearing.
     */
    public void moveToMyLocation() {
        if (useAMap) {
            if (myLocationMarker != null) {
                CameraPosition cameraPosition = aMap.getCameraPosition();
                float zoom = cameraPosition.zoom > 19 ? cameraPosition.zoom : 19;
                CameraUpdate update =
                        CameraUpdateFactory.newCameraPosition(
                                new CameraPosition(
                                        myLocationMarker.getPosition(),
                                        zoom,
                                        cameraPosition.tilt,
                                        cameraPosition.bearing)
                        );
                aMap.moveCamera(update);
            }
        } else {
            if (googleMyLocationMarker != null) {
                com.google.android.gms.maps.model.CameraPosition cameraPosition =
                        googleMap.getCameraPosition();
                float zoom = cameraPosition.zoom > 19 ? cameraPosition.zoom : 19;
                com.google.android.gms.maps.CameraUpdate update =
                        com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(
                                googleMyLocationMarker.getPosition(),
                                zoom,
                                cameraPosition.tilt,
                                cameraPosition.bearing
                        ));
                googleMap.moveCamera(update);
            }
        }
    }
}
