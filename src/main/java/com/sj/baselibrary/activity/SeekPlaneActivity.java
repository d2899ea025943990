/*
 * Shows the drone's last stored position on a map and lets the user change the map type and move
 * the camera. Once the map reports it is ready, the position and heading from the
 * PlaneLocationStore singleton place the drone marker, or a toast appears if no fix is stored. The
 * OrientationSensor singleton pushes heading updates that rotate the map. One click handler
 * dispatches every button by view id. The map's pause, resume and destroy calls follow the
 * activity lifecycle.
 */
package com.sj.baselibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ui.BaseActivity;
import app.res.DrawableIds;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.StringIds;
import app.drone.alerts.OrientationSensor;
import app.drone.alerts.PlaneLocationStore;

import com.sj.baselibrary.view.Custom2MapView;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;

public class SeekPlaneActivity extends BaseActivity implements OrientationSensor.OrientationListener, View.OnClickListener{


    Custom2MapView mapView;

    CustomButton backButton, panelToggleButton, zoomInButton, zoomOutButton;

    ImageView mapTypeIcon0, mapTypeIcon1, mapTypeIcon2;

    LinearLayout controlPanel;

    /**
     * Assigned in onCreate before the map-ready listener is registered, so the callback can read
     * it.
     */
    private PlaneLocationStore positionHelper;

    /**
     * 地图加载后定位到飞机
     */
    private void setupMapReadyListener() {
        mapView.setOnMapReadyListener(new Custom2MapView.OnMapReadyListener() {
            @Override
            public void onMapReady() {
                double[] point = positionHelper.getPlaneLocation();
                // A zero in either component counts as "no position". For example, {0, 113.2}
                // shows the toast and places no marker.
                if (point[0] == 0 || point[1] == 0) {
                    showToast(StringIds.noLocationMessage);
                } else {
                    mapView.updateDroneMarker(point[0], point[1], positionHelper.getPlaneAngle());
                }
            }
        });
    }

    /**
     * Passes the type to the map, clears the highlight on all three icons, then highlights only
     * the chosen one. A type outside 0–2 still reaches the map but leaves no icon highlighted. The
     * control panel closes after every choice.
     */
    public void switchMapType(int type) {
        mapView.setMapType(type);
        mapTypeIcon0.setBackgroundResource(0);
        mapTypeIcon1.setBackgroundResource(0);
        mapTypeIcon2.setBackgroundResource(0);
        switch (type) {
            case 0:
                mapTypeIcon0.setBackgroundResource(DrawableIds.selectedBackground);
                break;
            case 1:
                mapTypeIcon1.setBackgroundResource(DrawableIds.selectedBackground);
                break;
            case 2:
                mapTypeIcon2.setBackgroundResource(DrawableIds.selectedBackground);
                break;
        }
        controlPanel.setVisibility(View.GONE);
    }

    @Override
    public void onOrientationChanged(float heading) {
        // Shifts the heading by 90 degrees and wraps it. A heading of 300 gives 390 % 360 = 30.
        // Java's % keeps the sign, so a heading of -100 gives -10.
        float r = (heading + 90)%360;
        if (mapView != null) {
            mapView.setOrientation((int) r);
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by resource id. The view bound as zoomInButton centres the camera on
        // the user's location, and zoomOutButton centres it on the drone.
        int id = v.getId();
        if (id == ResourceIds.backButton) {
            finish();
        } else if (id == ResourceIds.panelToggleButton) {
            if (ViewUtils.isVisible(controlPanel)) {
                controlPanel.setVisibility(View.GONE);
            } else {
                controlPanel.setVisibility(View.VISIBLE);
            }
        } else if (id == ResourceIds.mapTypeIcon0) {
            switchMapType(0);
        } else if (id == ResourceIds.mapTypeIcon1) {
            switchMapType(1);
        } else if (id == ResourceIds.mapTypeIcon2) {
            switchMapType(2);
        } else if (id == ResourceIds.zoomInButton) {
            mapView.moveCameraToMyLocation();
        } else if (id == ResourceIds.zoomOutButton) {
            mapView.moveCameraToDrone();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(LayoutRes.seekPlaneLayout);

        mapView = findViewById(ResourceIds.seekMapView);
        backButton = findViewById(ResourceIds.backButton);
        panelToggleButton = findViewById(ResourceIds.panelToggleButton);
        mapTypeIcon0 = findViewById(ResourceIds.mapTypeIcon0);
        mapTypeIcon1 = findViewById(ResourceIds.mapTypeIcon1);
        mapTypeIcon2 = findViewById(ResourceIds.mapTypeIcon2);
        controlPanel = findViewById(ResourceIds.controlPanel);

        zoomInButton = findViewById(ResourceIds.zoomInButton);
        zoomOutButton = findViewById(ResourceIds.zoomOutButton);

        backButton.setOnClickListener(this);
        panelToggleButton.setOnClickListener(this);
        mapTypeIcon0.setOnClickListener(this);
        mapTypeIcon1.setOnClickListener(this);
        mapTypeIcon2.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);

        // initMap runs before the ready listener is attached, and positionHelper is set before it
        // too, so onMapReady finds the store in place.
        mapView.initMap(this);
        positionHelper = PlaneLocationStore.getInstance();
        setupMapReadyListener();
        // The sensor singleton keeps this activity as a listener until onDestroy removes it.
        OrientationSensor.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view gets no lifecycle callbacks of its own, so destroy, pause and resume are
        // forwarded from the activity.
        mapView.onDestroy();
        OrientationSensor.getInstance().removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
}
