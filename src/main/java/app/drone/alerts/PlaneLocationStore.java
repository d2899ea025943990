/*
 * Keeps the drone's last known longitude, latitude and heading angle, plus the time of each save,
 * in the SharedPreferences file "default_config" through one lazily created instance. Coordinates
 * are stored as the raw bit pattern of each double in a long, since SharedPreferences has no
 * double type.
 */
package app.drone.alerts;

import android.content.Context;
import android.content.SharedPreferences;

import app.flight.DroneApplication;

public class PlaneLocationStore {
    
    private static PlaneLocationStore instance;
    private SharedPreferences prefs;

    private static String prefsName = "default_config";
    /* 设置键 */
    private static String longitudeKey = "planeLongitude";
    private static String latitudeKey = "planeLatitude";
    private static String angleKey = "plane_angle";
    /* 设置键 */
    private static String saveTimeKey = "saveTime";
    
    private PlaneLocationStore() {
        prefs = DroneApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static PlaneLocationStore getInstance() {
        if (instance == null) {
            instance = new PlaneLocationStore();
        }
        return instance;
    }

    public int getPlaneAngle() {
        return prefs.getInt(angleKey, 0);
    }
    /**
     * 已保存的无人机位置
     *
     * @return 无人机位置
     */
    public double[] getPlaneLocation() {
        // Missing keys read as 0, whose bits decode to 0.0, so a location that was never saved
        // comes back as 0.0, 0.0.
        long longitude = prefs.getLong(longitudeKey, 0);
        long latitude = prefs.getLong(latitudeKey, 0);
        // The order is longitude then latitude, matching the savePlaneLocation arguments; the raw
        // bits make the round trip exact.
        return new double[]{Double.longBitsToDouble(longitude), Double.longBitsToDouble(latitude)};
    }
    
    /**
     * 保存无人机位置
     *
     * @param longitude 经度
     * @param latitude  纬度
     * @return 是否保存成功
     */
    public boolean savePlaneLocation(double longitude, double latitude, int angle) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(longitudeKey, Double.doubleToRawLongBits(longitude));
        editor.putLong(latitudeKey, Double.doubleToRawLongBits(latitude));
        editor.putInt(angleKey, angle);
        // 保存时间
        editor.putLong(saveTimeKey, System.currentTimeMillis());
        return editor.commit();
    }

}
