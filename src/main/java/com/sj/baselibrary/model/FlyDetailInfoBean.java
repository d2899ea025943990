/*
 * One serializable sample row with an auto-increment key. The constructor fills the flight values.
 * setDetail_id must be called before saving, since FlyRecordStore finds samples by that id. The
 * stick flags have getters but no setters.
 */
package com.sj.baselibrary.model;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * One flight sample (taken once a second by FlightRecorder), stored by LiteOrm under the detail_id
 * of its flight (FlyInfoBean).
 */
public class FlyDetailInfoBean implements Serializable {
    /**
     * AUTO_INCREMENT leaves the key for LiteOrm to assign, so the constructor does not set it.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long id;
    /**
     * Equals the owning FlyInfoBean's detail_id; it stays null until setDetail_id is called.
     */
    private String detail_id;
    private float attitudePitch;
    private float attitudeRoll;
    private float attitudeYaw;
    /** Heading, degrees. */
    private float angle;
    private float velocityX;
    /** Vertical speed. */
    private float vs;
    private int satelliteCount;
    private int signalStrength;
    /** Altitude. */
    private float h;
    /** Horizontal speed. */
    private float hs;
    /** Distance from home. */
    private float d;
    private int batteryLevel;
    private double lon;
    private double lat;
    private int flightMode;
    /** Stick flags, 1 when the stick was held that way. */
    private int up;
    private int down;
    private int lefrRotate;
    private int rightRotate;
    private int font;
    private int back;
    private int left;
    private int right;

    /**
     * Parameter names differ from field names: heading goes into angle, velocityY into vs,
     * altitude into h, speed into hs and distance into d, with longitude and latitude into lon and
     * lat. The stick flags are not set here and stay 0.
     */
    public FlyDetailInfoBean(float attitudePitch, float attitudeRoll, float attitudeYaw, float heading,
                             float velocityX, float velocityY, int satelliteCount, int signalStrength,
                             float altitude, float speed, float distance, int batteryLevel,
                             double longitude, double latitude, int flightMode) {
        this.attitudePitch = attitudePitch;
        this.attitudeRoll = attitudeRoll;
        this.attitudeYaw = attitudeYaw;
        this.angle = heading;
        this.velocityX = velocityX;
        this.vs = velocityY;
        this.satelliteCount = satelliteCount;
        this.signalStrength = signalStrength;
        this.h = altitude;
        this.hs = speed;
        this.d = distance;
        this.batteryLevel = batteryLevel;
        this.lon = longitude;
        this.lat = latitude;
        this.flightMode = flightMode;
    }

    public void setDetail_id(String detail_id) {
        this.detail_id = detail_id;
    }

    public float getH() {
        return h;
    }

    public float getD() {
        return d;
    }

    public float getHs() {
        return hs;
    }

    public float getVs() {
        return vs;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public float getAngle() {
        return angle;
    }

    public int getUp() {
        return up;
    }

    public int getDown() {
        return down;
    }

    public int getLefrRotate() {
        return lefrRotate;
    }

    public int getRightRotate() {
        return rightRotate;
    }

    public int getFont() {
        return font;
    }

    public int getBack() {
        return back;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }
}
