package app.drone.alerts;

import app.flight.DroneApplication;
import app.ui.DroneLink;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatusFrameTest {

    @Rule
    public DroneLink link = new DroneLink();

    @Test
    public void statusFramesFromTheDroneReachTheListener() throws Exception {
        link.connect();
        Map<Integer, byte[]> got = new ConcurrentHashMap<>();
        DroneApplication.getInstance().setFrameDataListener((code, data) -> got.put(code, data));
        // the gimbal angle set goes out as FF 'S' 'T' 15; the drone reports its angle back
        DroneApplication.setPtzAngle(40);
        assertTrue(DroneLink.await(() -> got.containsKey(4040), 10000));
        // The first payload byte of the 4040 frame carries the reported angle, and it must equal
        // the value sent.
        assertEquals(40, got.get(4040)[0]);
    }
}
