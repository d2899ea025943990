/*
 * Turns one byte into an unsigned value in tenths, as a float.
 */
package app.drone.alerts;

public class ByteConverter {

    /**
     * 将字节转换为无符号整数
     * @param b 输入字节
     * @return 转换后的无符号整数
     */
    private static int toUnsigned(byte b) {
        // Masking drops the sign extension, so byte -1 gives 255 instead of -1.
        return b & 0xFF;
    }

    /**
     * 解析字节为特定格式的浮点数
     * @param b 输入字节
     * @return 解析后的浮点数
     */
    public static float unsignedTenths(byte b) {
        // For example, byte 0xFA gives 250 and then 25.0f. The range is 0.0 to 25.5.
        int unsignedValue = toUnsigned(b);
        return unsignedValue / 10.0f;
    }

}
