/*
 * Stores flight and display settings in the private SharedPreferences file "fly_param2" through
 * one lazily created instance. Distance, takeoff altitude, return altitude and novice mode are
 * kept per drone type. Their keys start with DroneApplication.droneType and an underscore, so
 * whatever droneType holds at the moment of a call selects the entry that is read or written. The
 * drone type, unit, audio, text hint, fly line and email count use global keys. Setters write with
 * commit and return whether it succeeded, while the zone setting is saved with apply as JSON.
 */
package app.drone.alerts;

import android.content.Context;
import android.content.SharedPreferences;

import app.flight.DroneApplication;

import com.google.gson.Gson;
import com.sj.baselibrary.model.ZoneSetting;
import com.valdelix.baselibrary.utils.ByteUtils;

public class AppSettings {

    /**
     * Created on the first getInstance call, so DroneApplication.getInstance() must already be
     * available by then.
     */
    private static AppSettings instance;
    private SharedPreferences prefs;

    /**
     * Name of the SharedPreferences file that holds every setting in this class.
     */
    private static String paramKey = "fly_param2";
    /* 设置键 */
    private static String noviceKey = "novice";
    /**
     * Used with a drone type prefix: if droneType prints as 2, the stored key is "2_distance".
     */
    private static String distanceKey = "distance";
    private static String altitudeKey = "fly_altitude";
    private static String returnAltitudeKey = "return_altitude";
    private static String textHintKey = "show_text_hint";
    private static String flyLineKey = "show_fly_line";
    private static String audioKey = "open_audio";
    private static String unitKey = "unit";
    /* 无人机型号 */
    private static String droneTypeKey = "drone_type";
    /* 邮件导出数量 */
    private static String emailCountKey = "show_email_count";

    /**
     * Default for getReturnAltitude. It stays 20 until the constructor runs, which then sets 30
     * when PackageChecks.isDefaultPackage() holds and 20 otherwise.
     */
    public static int defaultAltitude = 20;

    private AppSettings() {
        // MODE_PRIVATE keeps the file readable only by this app, and the application context ties
        // it to no single screen.
        prefs = DroneApplication.getInstance().getApplicationContext().getSharedPreferences(paramKey, Context.MODE_PRIVATE);
        defaultAltitude = PackageChecks.isDefaultPackage()?30:20;
    }

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * 已保存的距离
     *
     * @return 距离
     */
    public int getDistance() {
        String key = DroneApplication.droneType + "_" + distanceKey;
        // Each drone type has its own entry, and a type that never saved a distance gets 15.
        return prefs.getInt(key, 15);
    }

    /**
     * 已保存的无人机型号
     *
     * @return 无人机型号
     */
    public int getDroneType() {
        return prefs.getInt(droneTypeKey, 0);
    }

    /**
     * 已保存的起飞高度
     *
     * @return 起飞高度
     */
    public int getFlyAltitude() {
        String key = DroneApplication.droneType + "_" + altitudeKey;
        // Falls back to a fixed 30, unlike getReturnAltitude, which follows the package-dependent
        // defaultAltitude.
        return prefs.getInt(key, 30);
    }

    /**
     * 已保存的返航高度
     *
     * @return 返航高度
     */
    public int getReturnAltitude() {
        String key = DroneApplication.droneType + "_" + returnAltitudeKey;
        // This method is reached through getInstance, so the constructor has already set
        // defaultAltitude for the package.
        return prefs.getInt(key, defaultAltitude);
    }

    /**
     * 已保存的导出数量
     *
     * @return 导出数量
     */
    public int getEmailCount() {
        return prefs.getInt(emailCountKey, 0);
    }

    /**
     * 已保存的单位
     *
     * @return 单位
     */
    public int getUnit() {
        // The default depends on the package: 5 when PackageChecks.isF35Package() holds, 10
        // otherwise. A stored value wins in both cases.
        return PackageChecks.isF35Package()?prefs.getInt(unitKey, 5):prefs.getInt(unitKey, 10);
    }

    /**
     * 已保存的辖区
     *
     * @return 辖区
     */
    public ZoneSetting getZoneSetting() {
        ZoneSetting zoneSetting = new ZoneSetting();
        String json = prefs.getString("zone_setting_json", "");
        // When ByteUtils.isEmpty reports the stored string empty, the new ZoneSetting built above
        // is returned with its own defaults. Otherwise the stored JSON is parsed with Gson, which
        // throws on malformed text.
        return !ByteUtils.isEmpty(json) ? new Gson().fromJson(json, ZoneSetting.class) : zoneSetting;
    }

    /**
     * 是否新手模式
     *
     * @return 是否新手模式
     */
    public boolean isNovice() {
        String key = DroneApplication.droneType + "_" + noviceKey;
        // Novice mode reads as on for every drone type until setNovice stores false for that type.
        return prefs.getBoolean(key, true);
    }

    /**
     * 是否打开声音
     *
     * @return 是否打开声音
     */
    public boolean isAudioOpen() {
        return prefs.getBoolean(audioKey, true);
    }

    /**
     * 是否显示飞行轨迹
     *
     * @return 是否显示飞行轨迹
     */
    public boolean isFlyLineShown() {
        return prefs.getBoolean(flyLineKey, true);
    }

    /**
     * 是否显示文字提示
     *
     * @return 是否显示文字提示
     */
    public boolean isTextHintShown() {
        return prefs.getBoolean(textHintKey, true);
    }

    /**
     * 保存序列号
     *
     * @param serial 序列号
     * @return 是否保存成功
     */
    public boolean saveDroneSerial(String serial) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("drone_serial_number", serial);
        // commit writes synchronously on the calling thread and returns false if the write failed.
        return editor.commit();
    }

    /**
     * 保存辖区
     *
     * @param zoneSetting 辖区
     */
    public void saveZoneSetting(ZoneSetting zoneSetting) {
        // The whole object is serialized by Gson and read back by getZoneSetting under the same
        // "zone_setting_json" key.
        String json = new Gson().toJson(zoneSetting);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("zone_setting_json", json);
        // apply returns at once and writes in the background, so unlike the other setters this one
        // gives no success result.
        editor.apply();
    }

    /**
     * 设置围栏距离
     *
     * @param value 距离值
     * @return 是否保存成功
     */
    public boolean setDistance(int value) {
        String key = DroneApplication.droneType + "_" + distanceKey;
        // Writes under the current drone type's key, the same one getDistance reads. If droneType
        // changes between the two calls, they reach different entries.
        return prefs.edit().putInt(key, value).commit();
    }

    /**
     * 设置无人机型号
     *
     * @param droneType 无人机型号
     * @return 是否保存成功
     */
    public boolean setDroneType(int droneType) {
        // Global key with no prefix, so one drone type value is shared by the whole app.
        return prefs.edit().putInt(droneTypeKey, droneType).commit();
    }

    /**
     * 设置起飞高度
     *
     * @param altitude 起飞高度
     * @return 是否保存成功
     */
    public boolean setFlyAltitude(int altitude) {
        String key = DroneApplication.droneType + "_" + altitudeKey;
        return prefs.edit().putInt(key, altitude).commit();
    }

    /**
     * 设置新手模式
     *
     * @param isNovice 是否新手模式
     * @return 是否保存成功
     */
    public boolean setNovice(boolean isNovice) {
        String key = DroneApplication.droneType + "_" + noviceKey;
        return prefs.edit().putBoolean(key, isNovice).commit();
    }

    /**
     * 设置是否打开声音
     *
     * @param isAudioOpen 是否打开声音
     * @return 是否保存成功
     */
    public boolean setAudioOpen(boolean isAudioOpen) {
        return prefs.edit().putBoolean(audioKey, isAudioOpen).commit();
    }

    /**
     * 设置返航高度
     *
     * @param altitude 返航高度
     * @return 是否保存成功
     */
    public boolean setReturnAltitude(int altitude) {
        String key = DroneApplication.droneType + "_" + returnAltitudeKey;
        return prefs.edit().putInt(key, altitude).commit();
    }

    /**
     * 设置导出数量
     *
     * @param count 导出数量
     * @return 是否保存成功
     */
    public boolean setEmailCount(int count) {
        return prefs.edit().putInt(emailCountKey, count).commit();
    }

    /**
     * 设置是否显示飞行轨迹
     *
     * @param isFlyLineShown 是否显示飞行轨迹
     * @return 是否保存成功
     */
    public boolean setFlyLineShown(boolean isFlyLineShown) {
        return prefs.edit().putBoolean(flyLineKey, isFlyLineShown).commit();
    }

    /**
     * 设置是否显示文字提示
     *
     * @param isTextHintShown 是否显示文字提示
     * @return 是否保存成功
     */
    public boolean setTextHintShown(boolean isTextHintShown) {
        return prefs.edit().putBoolean(textHintKey, isTextHintShown).commit();
    }

    /**
     * 设置单位
     *
     * @param unit 单位
     * @return 是否保存成功
     */
    public boolean setUnit(int unit) {
        // Not checked against the package here; a stored value overrides either package default in
        // getUnit.
        return prefs.edit().putInt(unitKey, unit).commit();
    }
}
