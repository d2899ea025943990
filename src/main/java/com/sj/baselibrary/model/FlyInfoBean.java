/*
 * A flight's summary row, keyed by detail_id, which is a random UUID made when the object is
 * built. Each new summary therefore has its own key without asking the database. The sample list
 * is kept out of the table and is filled only when a caller attaches it, as the records list does
 * before opening the replay. Because the class is Serializable, that list goes along with it in an
 * intent.
 */
package com.sj.baselibrary.model;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * One flight's summary, stored by LiteOrm (FlyRecordStore). detail_id names the flight; its samples
 * (FlyDetailInfoBean) carry the same detail_id.
 */
public class FlyInfoBean implements Serializable {
    /**
     * BY_MYSELF means LiteOrm takes the key from this field instead of generating one.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private String detail_id = UUID.randomUUID().toString();
    private float maxAltitude;
    private float maxDistance;
    private float maxSpeed;
    private String logDate;
    private String address;
    /** Seconds. */
    private int flightDuration;
    /** The samples, not stored in this table. */
    @Ignore
    private List<FlyDetailInfoBean> data;

    public String getDetail_id() {
        return detail_id;
    }

    public float getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(float maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public float getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getLogDate() {
        return logDate;
    }

    public void setLogDate(String logDate) {
        this.logDate = logDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getFlightDuration() {
        return flightDuration;
    }

    public void setFlightDuration(int flightDuration) {
        this.flightDuration = flightDuration;
    }

    public List<FlyDetailInfoBean> getData() {
        return data;
    }

    public void setData(List<FlyDetailInfoBean> data) {
        this.data = data;
    }
}
