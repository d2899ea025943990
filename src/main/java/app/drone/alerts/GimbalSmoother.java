/*
 * Maps a joystick reading to a gimbal command between 0 and 127, with 64 as rest. Readings within
 * 71 of 640 (569 to 711) return 64. Beyond that, the distance past the dead zone is scaled by
 * 0.06, truncated toward zero and subtracted from 64. For example, 300 gives df = 340 - 71 = 269,
 * scaled to 16.14, result 48. A reading of 1000 gives -289, scaled to -17.34, result 81.
 */
package app.drone.alerts;

public class GimbalSmoother {
    private static float scale = 0.1f;
    private static float offset = 0;

    public static void resetOffset() {
        offset = 0;
    }

    public static int computeGimbalValue(int joyValue) {
        int gimbal = 64;
        final int deadZone = 71;
        final int midPoint = 640;
        final float scaleFactor = 0.06f;
        scale = scaleFactor;
        final float maxOffset = 35f;

        float df = midPoint - joyValue;

        if (joyValue >= midPoint - deadZone && joyValue <= midPoint + deadZone) {
            df = 0; // 在死区内，df设为0
            offset = 0; // 重置offset
        } else {
            if (df > 0) {
                df -= deadZone; // 摇杆偏向上方，去除死区后调整df
            } else {
                df += deadZone; // 摇杆偏向下方，去除死区后调整df
            }
        }

        // 将计算后的误差值df调整为线性关系
        float scaledDf = scale * df;

        // 更新偏移量
        offset += df * 0.002f;

        // 限制偏移量，确保它不会超过最大偏移范围
        if (offset > maxOffset) {
            offset = maxOffset;
        } else if (offset < -maxOffset) {
            offset = -maxOffset;
        }

        // 重新计算云台值
        gimbal = gimbal - (int) scaledDf;

        if (gimbal < 0) {
            gimbal = 0;
        } else if (gimbal > 127) {
            gimbal = 127;
        }

        return gimbal;
    }
}
