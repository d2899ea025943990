/*
 * Converts a longitude/latitude pair between WGS-84 and GCJ-02 degrees using a fixed
 * polynomial-plus-sine offset. Both directions follow one path. Points outside a fixed rectangle
 * are skipped. Otherwise transformLat and transformLon are evaluated at the point's offset from
 * (105, 35), and those values are turned into degree shifts using the local radii of curvature.
 * The shift is then added for the forward direction or subtracted for the reverse. Every method is
 * static and no state is kept between calls.
 */
package app.drone.alerts;

public class CoordinateConverter {
    /**
     * a and ee enter the radius-of-curvature formulas below as the ellipsoid's semi-major axis in
     * metres and its squared eccentricity; pi is a literal rather than Math.PI.
     */
    static double a = 6378245.0;
    static double ee = 0.00669342162296594323;
    static double pi = 3.14159265358979324;

    public static boolean isOutOfChina(double longitude, double latitude) {
        return longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271;
    }

    /**
     * x is the longitude offset and y the latitude offset from (105, 35); at (0, 0) every sine and
     * the square root vanish, so this returns -100 and transformLon returns 300.
     */
    public static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    public static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    public static double[] wgs84ToGcj02(double longitude, double latitude) {
        if (isOutOfChina(longitude, latitude)) {
            return new double[]{longitude, latitude};
        }

        double dLat = transformLat(longitude - 105.0, latitude - 35.0);
        double dLon = transformLon(longitude - 105.0, latitude - 35.0);
        double radLat = latitude / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Dividing by the meridian radius turns the value into degrees; at (105, 35) the shifts
        // come out near -0.0009 degrees latitude and +0.0033 degrees longitude.
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        double gcjLon = longitude + dLon;
        double gcjLat = latitude + dLat;

        return new double[]{gcjLon, gcjLat};
    }

    public static double[] gcjToWgs84(double longitude, double latitude) {
        if (isOutOfChina(longitude, latitude)) {
            return new double[]{longitude, latitude};
        }

        double dLat = transformLat(longitude - 105.0, latitude - 35.0);
        double dLon = transformLon(longitude - 105.0, latitude - 35.0);
        double radLat = latitude / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        double shiftedLon = longitude + dLon;
        double shiftedLat = latitude + dLat;

        // The offset is taken at the given point, not at the unknown WGS-84 point, and then
        // subtracted: 2*lon - (lon + dLon) equals lon - dLon.
        return new double[]{longitude * 2 - shiftedLon, latitude * 2 - shiftedLat};
    }
}
