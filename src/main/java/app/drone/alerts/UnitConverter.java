/*
 * Static helpers that pack ints and shorts into little-endian byte arrays and back, and format
 * floats and convert speed and length units.
 */
package app.drone.alerts;

import java.util.Locale;

/**
 * 数值单位转换:
 * 例如 byte[] 和 int 的装箱和拆箱
 */
public class UnitConverter {
    public static int bytesToIntLittleEndian(byte[] bytes) {
        int res = 0;
        // Walks from the last byte so it ends up most significant. For example, {0x01, 0x02} gives
        // 0x0201 = 513. An empty array gives 0, and with more than four bytes the later bytes
        // shift out of the int.
        for (int i = bytes.length - 1; i >= 0; --i) {
            int b = bytes[i] & 0xFF;
            res = res << 8 | b;
        }

        return res;
    }

    public static byte[] intToBytes(int i) {
        byte[] b = new byte[4];
        // Low byte first, which is the inverse of bytesToIntLittleEndian for four bytes.
        b[0] = (byte) (i & 0xFF);
        b[1] = (byte) (i >> 8 & 0xFF);
        b[2] = (byte) (i >> 16 & 0xFF);
        b[3] = (byte) (i >> 24 & 0xFF);
        return b;
    }

    public static byte[] shortToBytes(short s) {
        int target = s;
        byte[] bytes = new byte[2];

        for(int index = 0; index < 2; ++index) {
            // Also low byte first. A negative short is sign-extended into target, but only its low
            // 16 bits are written.
            bytes[index] = (byte) (target & 255);
            target >>= 8;
        }

        return bytes;
    }

    public static String formatOneDecimal(float f) {
        // Rounds to one decimal, e.g. 1.26 → 12.6 → 13 → "1.3". Whole values still show ".0", e.g.
        // "2.0".
        return String.valueOf(Math.round(10f * f) / 10f);
    }

    public static String formatWithValue(String text, float f) {
        String formatVal = formatOneDecimal(f);
        // The value is passed as a String, so text needs a %s-style placeholder; a %f there would
        // throw.
        return String.format(Locale.getDefault(), text, formatVal);
    }

    /**
     * @param speedPerSecond m/s
     * @return km/h
     */
    public static float scaleSpeedPerHour(float speedPerSecond) {
        // Converts m/s to km/h: 10 m/s → 0.01 × 3600 = 36.
        return (speedPerSecond / 1000) * 60 * 60;
    }
    /**
     * Public and non-final, so reassigning it changes metersToFeet for every caller.
     */
    public static float feetPerMeter = 3.281f;
    public static float metersToFeet(float meters) {
        return meters * feetPerMeter;
    }
}
