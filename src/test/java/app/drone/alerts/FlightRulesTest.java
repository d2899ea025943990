/*
 * Pure checks on the static helpers the flight screens use; no Android runtime is involved. The
 * checksum test builds a frame whose last byte is the XOR of bytes 2 up to the one before it.
 * Changing any covered byte, or passing an empty array, makes the check fail.
 */
package app.drone.alerts;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the flight screens rest on: frame checksums, map coordinates, gimbal steering, readouts. */
public class FlightRulesTest {

    @Test
    public void checksumCoversTheFrameAfterItsHeaderAndRejectsAChangedByte() {
        byte[] frame = {0x5A, 0x55, 0x02, 0x0E, 0x03, (byte) (0x02 ^ 0x0E ^ 0x03)};
        assertTrue(FrameDispatcher.checkXorChecksum(frame));
        frame[4] = 0x04;
        assertFalse(FrameDispatcher.checkXorChecksum(frame));
        assertFalse(FrameDispatcher.checkXorChecksum(new byte[0]));
    }

    @Test
    public void mapCoordinatesShiftOnlyInsideChinaAndConvertBack() {
        // A delta of 0 means a point outside China must come back bit-for-bit unchanged.
        assertArrayEquals(new double[]{2.35, 48.85}, CoordinateConverter.wgs84ToGcj02(2.35, 48.85), 0);
        double[] gcj = CoordinateConverter.wgs84ToGcj02(116.40, 39.90);
        double shift = Math.hypot(gcj[0] - 116.40, gcj[1] - 39.90);
        // Inside China the shift must be real but small, between 0.001 and 0.01 degrees.
        // Converting back must land within 0.0001 degrees of the start, so the inverse is
        // approximate, not exact.
        assertTrue(shift > 0.001 && shift < 0.01);
        double[] back = CoordinateConverter.gcjToWgs84(gcj[0], gcj[1]);
        assertEquals(116.40, back[0], 0.0001);
        assertEquals(39.90, back[1], 0.0001);
    }

    @Test
    public void gimbalHoldsInsideTheDeadZoneAndStaysInRangeBeyondIt() {
        // The offset is static and is cleared first, so calls in earlier tests cannot move these
        // results.
        GimbalSmoother.resetOffset();
        // 700 and 840 give 64 and 71, while the extremes 0 and 2000 stop at 30 and 127, which
        // keeps the output in range.
        assertEquals(64, GimbalSmoother.computeGimbalValue(700));
        assertEquals(71, GimbalSmoother.computeGimbalValue(840));
        assertEquals(30, GimbalSmoother.computeGimbalValue(0));
        assertEquals(127, GimbalSmoother.computeGimbalValue(2000));
    }

    @Test
    public void readoutsRoundToOneDecimalAndConvertUnits() {
        // The input 2.46 rounds up to "2.5". The speed scale multiplies by 3.6 (10 gives 36), and
        // 10 m gives 32.81 ft, a factor of 3.281.
        assertEquals("2.5", UnitConverter.formatOneDecimal(2.46f));
        assertEquals("D 12.0", UnitConverter.formatWithValue("D %s", 12f));
        assertEquals(36f, UnitConverter.scaleSpeedPerHour(10f), 0.001f);
        assertEquals(32.81f, UnitConverter.metersToFeet(10f), 0.001f);
    }
}
