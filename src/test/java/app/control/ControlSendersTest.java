package app.control;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.ui.DroneLink;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static drone.standin.DroneStandIn.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlSendersTest {

    @Rule
    public DroneLink link = new DroneLink();

    /**
     * Injects a GPS fix through Robolectric's LocationManager shadow. The main looper is then
     * idled so that listeners registered on it receive the fix before the test waits for a
     * position frame.
     */
    private static void fix(double lat, double lon) {
        Context context = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sjSendersSendControlPulsesAndThePhonePosition() throws Exception {
        link.connect();
        AttitudeSender attitude = new AttitudeSender();
        PositionSender position = new PositionSender(RuntimeEnvironment.getApplication());
        attitude.start();
        position.startLocating();
        fix(22.5, 113.25);
        try {
            // a 12-byte control frame every 80 ms
            int before = link.drone.all(startsWith(0x5A, 0x55, 0x08, 0x02)).size();
            Thread.sleep(1000);
            int frames = link.drone.all(startsWith(0x5A, 0x55, 0x08, 0x02)).size() - before;
            assertTrue("frames in 1 s: " + frames, frames >= 10 && frames <= 14);
            attitude.setSpeed(1);   // takeoff pulse
            // Byte 3 identifies a control frame, and byte 4 carries the pulse. Each setter is put
            // back to 0 before the next one is set, so each pulse is observed on its own.
            assertNotNull(link.drone.waitFor(m -> m.length == 12 && m[3] == 2 && m[4] == 1, 10000));
            attitude.setSpeed(0);
            attitude.setTurn(1);    // landing pulse
            assertNotNull(link.drone.waitFor(m -> m.length == 12 && m[3] == 2 && m[4] == 2, 10000));
            attitude.setTurn(0);
            attitude.setHeight(1);  // return home
            assertNotNull(link.drone.waitFor(m -> m.length == 12 && m[3] == 2 && m[4] == 4, 10000));

            byte[] pos = link.drone.waitFor(startsWith(0x5A, 0x55, 0x0F, 0x01), 10000);
            assertNotNull(pos);
            // The SJ position is big-endian degrees times 10^7. Latitude 22.5 becomes 225000000 in
            // bytes 4 to 7, and longitude 113.25 becomes 1132500000 in bytes 8 to 11.
            assertEquals(225000000, (pos[4] & 0xFF) << 24 | (pos[5] & 0xFF) << 16 | (pos[6] & 0xFF) << 8 | pos[7] & 0xFF);
            assertEquals(1132500000, (pos[8] & 0xFF) << 24 | (pos[9] & 0xFF) << 16 | (pos[10] & 0xFF) << 8 | pos[11] & 0xFF);
        } finally {
            attitude.terminate();
            position.stopLocating();
        }
    }

    @Test
    public void hackFlySendersSendControlFramesAndTheFollowPosition() throws Exception {
        link.connect();
        HybridControlSender control = new HybridControlSender();
        CoordinateSender coordinate = new CoordinateSender(RuntimeEnvironment.getApplication());
        control.start();
        coordinate.startLocating();
        fix(-33.75, 151.5);
        try {
            control.setSpeed(1);    // takeoff: autoTakeoff, bit 2 of the flag bytes
            // The predicate matches a 17-byte frame that starts with 'h' and 1 and has bit 2 set
            // in byte 11. It waits for the first such frame after setSpeed(1), and bytes 3 and 7
            // of that frame are then pinned to fixed values.
            byte[] frame = link.drone.waitFor(m -> m.length == 17 && m[0] == 'h' && m[1] == 1 && (m[11] & 4) != 0, 10000);
            assertNotNull(frame);
            assertEquals(0x80, frame[3] & 0xFF);
            assertEquals(32, frame[7]);

            Thread.sleep(500);
            // After 500 ms with following disabled, no 'h' 0x02 frame may have been sent at all.
            // setEnabled(true) is the only thing that starts them.
            List<byte[]> sent = link.drone.all(startsWith('h', 0x02));
            assertTrue(sent.isEmpty());     // follow is off
            coordinate.setEnabled(true);
            byte[] pos = link.drone.waitFor(startsWith('h', 0x02, 0x08), 10000);
            assertNotNull(pos);
            // HackFly positions are little-endian and put longitude first. Longitude 151.5 becomes
            // 1515000000 in bytes 3 to 6, and latitude -33.75 becomes -337500000 in bytes 7 to 10;
            // the sign survives because the top byte is shifted into bit 31.
            assertEquals(1515000000, pos[3] & 0xFF | (pos[4] & 0xFF) << 8 | (pos[5] & 0xFF) << 16 | (pos[6] & 0xFF) << 24);
            assertEquals(-337500000, pos[7] & 0xFF | (pos[8] & 0xFF) << 8 | (pos[9] & 0xFF) << 16 | (pos[10] & 0xFF) << 24);
        } finally {
            control.terminate();
            coordinate.stopLocating();
        }
    }
}
