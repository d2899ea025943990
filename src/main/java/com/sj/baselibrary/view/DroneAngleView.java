/*
 * Inflates a compass widget with three parts: a dial that turns against the device orientation, a
 * compass layer that points toward a target bearing computed from the user's location, and a
 * distance indicator that slides along a 0 to 100 scale. setLocation must come before
 * updateBearing. The scale is measured in the first layout pass, so setDistance has no visible
 * effect before it.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.res.LayoutRes;
import app.res.ResourceIds;
import com.valdelix.baselibrary.utils.ViewUtils;

public class DroneAngleView extends FrameLayout {
    private FrameLayout compassLayer;
    private ImageView distanceIndicator;
    private ImageView dialImage;
    private float droneAngle;
    private float bearingToTarget;
    private boolean rotationEnabled = true;
    private float baseTopMargin;
    private float distanceScale;
    private Location location;

    public DroneAngleView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DroneAngleView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, LayoutRes.droneAngleLayout, this);
        this.compassLayer = findViewById(ResourceIds.compassLayer);
        this.distanceIndicator = findViewById(ResourceIds.distanceIndicator);
        this.dialImage = findViewById(ResourceIds.dialImage);
    }

    /**
     * Initial great-circle bearing from point 1 to point 2, in degrees clockwise from north: from
     * (0, 0) to (0, 1), y = sin 1° and x = 0, giving 90. atan2 yields -180..180, which is shifted
     * into 0..360, so -90 becomes 270.
     */
    public float bearingBetween(double lat1, double lon1, double lat2, double lon2) {
        double radLat1 = lat1 * Math.PI / 180;
        double radLat2 = lat2 * Math.PI / 180;
        double deltaLon = lon2 * Math.PI / 180 - lon1 * Math.PI / 180;
        double y = Math.sin(deltaLon) * Math.cos(radLat2);
        double x = Math.cos(radLat1) * Math.sin(radLat2) - Math.sin(radLat1) * Math.cos(radLat2) * Math.cos(deltaLon);
        double bearing = Math.atan2(y, x) * 180 / Math.PI;
        bearing = (bearing + 360) % 360;
        return (float) bearing;
    }


    public void updateBearing(double lat, double lon) {
        // Without a location the call is ignored and the old bearing stays.
        if (this.location != null) {
            rotationEnabled = true;
            this.bearingToTarget = bearingBetween(location.getLatitude(),
                    location.getLongitude(), lat, lon);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //获取间距和比例
        if (this.baseTopMargin == 0) {
            // Zero marks "not measured". The indicator's first top margin becomes the base, and
            // distanceScale the pixels per distance unit: margin 200, height 40 and 10 dp as 30 px
            // give (200 + 20 - 30) / 100 = 1.9.
            LayoutParams p = (LayoutParams) distanceIndicator.getLayoutParams();
            baseTopMargin = p.topMargin;
            int indicatorHeight = distanceIndicator.getHeight() / 2;
            this.distanceScale = (baseTopMargin + indicatorHeight - ViewUtils.dpToPx(getContext(), 10)) / 100f;
        }
    }

    public void setDistance(float distance) {
        if (distance > 100) {
            distance = 100;
        } else if (distance < 0) {
            distance = 0;
        }
        //重新给控件定位
        LayoutParams p = (LayoutParams) distanceIndicator.getLayoutParams();
        // With that scale, distance 100 lifts the indicator 190 px, to margin 10.
        p.topMargin = (int) (baseTopMargin - distance * distanceScale);
        distanceIndicator.setY(baseTopMargin - distance * distanceScale);
        distanceIndicator.setLayoutParams(p);
    }

    public void setDroneAngle(float droneAngle) {
        // Stored negated; setOrientation then subtracts the orientation from it.
        this.droneAngle = -droneAngle;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setOrientation(int orientation) {
        //külsõ kor
        dialImage.setRotation(-orientation);

        if (rotationEnabled) {
            //taj
            this.compassLayer.setRotation(((bearingToTarget - orientation) % 360 + 360) % 360);

            //tavolsag kor
            float circleRotation = (0 - this.compassLayer.getRotation()) % 360;
            this.distanceIndicator.setRotation((droneAngle - orientation + circleRotation) % 360);
        }
    }


}
