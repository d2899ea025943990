package app.ui;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static drone.standin.DroneStandIn.startsWith;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppContextLinkTest {

    @Rule
    public DroneLink link = new DroneLink();

    @Test
    public void linkIsKeptByHeartbeatsAndLostAfterFifteenSilentSeconds() throws Exception {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        AppContext.getInstance().setFrameDataListener((code, data) -> codes.add(code));
        link.connect();
        // both heartbeats reach the drone, whose echoes keep the link ready
        assertNotNull(link.drone.waitFor(startsWith(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0x25, 0x25), 3000));
        assertNotNull(link.drone.waitFor(startsWith(0x09, 0, 0, 0x03, 0xE8), 3000));
        for (int i = 0; i < 3; i++) {
            DroneLink.await(() -> false, 1200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertTrue(AppContext.isConnected());
        }

        link.drone.silent = true;
        Thread.sleep(1500);
        DroneLink.await(() -> false, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(AppContext.isConnected());
        assertTrue(codes.contains(AppContext.NOTIFY_DISCONNECTED));

        // the app connects again at once and says so
        assertTrue(DroneLink.await(AppContext::isConnected, 3000));
        assertTrue(codes.contains(AppContext.NOTIFY_TCP_RECONNECT));
    }
}
