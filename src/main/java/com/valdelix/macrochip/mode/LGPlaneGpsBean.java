/*
 * Holds one aircraft GPS reading as public fields with no conversion or checks. toString prints
 * every field for logging.
 */
package com.valdelix.macrochip.mode;

public class LGPlaneGpsBean {

    public float AirplaneLon;        // 飞行器经度
    public float AirplaneLat;        // 飞行器纬度
    public short Altitude;            // 飞行器高度
    public short Distance;            // 水平距离
    public int Speed;                // 飞行器对地速度
    public int Velocity;            // GPS速度

    @Override
    public String toString() {
        return "LGPlaneGpsBean{" + "AirplaneLon=" + AirplaneLon + ", AirplaneLat=" + AirplaneLat + ", Altitude=" + Altitude + ", Distance=" + Distance + ", Speed=" + Speed + ", Velocity=" + Velocity + '}';
    }
}
