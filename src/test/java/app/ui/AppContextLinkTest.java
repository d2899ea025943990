/*
 * Checks how AppContext keeps and loses its link to the drone, and that the UDP status receiver
 * works after a restart. The first test records each code AppContext reports together with the
 * connection state at that moment. It moves the main looper clock forward in steps, with real time
 * in between for the drone's echoes to arrive, then silences the drone to time the loss. The
 * second test sends one UDP packet to RECEIVE_PORT after stopping and starting the receiver.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import app.net.socket.UdpReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static drone.standin.DroneStandIn.startsWith;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
        List<Boolean> connectedAtCode = new CopyOnWriteArrayList<>();
        AppContext.getInstance().setFrameDataListener((code, data) -> {
            codes.add(code);
            // Taken inside the callback, so it shows the state at the moment the code was
            // reported.
            connectedAtCode.add(AppContext.isConnected());
        });
        link.connect();
        // both heartbeats reach the drone, whose echoes keep the link past the 15 s limit
        assertNotNull(link.drone.waitFor(startsWith(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0x25, 0x25), 10000));
        assertNotNull(link.drone.waitFor(startsWith(0x09, 0, 0, 0x03, 0xE8), 10000));
        // Three rounds of 10 s on the looper clock make 30 s, twice the limit, with 1.2 s of real
        // time after each for answers to come in.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            DroneLink.await(() -> false, 1200);
        }
        assertTrue(AppContext.isReady());
        assertTrue(codes.isEmpty());

        // silence from here: the limit counts from the last answer
        link.drone.silent = true;
        // Real time for answers already on their way to arrive before the silent period is
        // counted.
        DroneLink.await(() -> false, 1500);
        // 14 s of silence is under the limit, so no code yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertTrue(codes.isEmpty());
        // The fifteenth second reaches the limit and the loss is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(AppContext.NOTIFY_DISCONNECTED, (int) codes.get(0));
        assertFalse(connectedAtCode.get(0));

        // the app connects again at once and says so
        assertTrue(DroneLink.await(() -> codes.contains(AppContext.NOTIFY_TCP_RECONNECT), 10000));
        assertTrue(AppContext.isConnected());
    }

    @Test
    public void theStatusReceiverStoppedAndStartedAgainReceives() throws Exception {
        List<byte[]> received = new CopyOnWriteArrayList<>();
        link.connect();
        UdpReceiver receiver = UdpReceiver.getInstance();
        receiver.stop();
        // The receiver is started again on the same port after its stop; this start is what the
        // test checks.
        receiver.startReceiving(AppContext.RECEIVE_PORT);
        // The handler gets each packet as a message whose obj holds its bytes.
        receiver.setHandler(new Handler(Looper.getMainLooper(), msg -> received.add((byte[]) msg.obj)));
        byte[] status = {0x7E, 0x01, 0x02};
        try (DatagramSocket drone = new DatagramSocket()) {
            drone.send(new DatagramPacket(status, status.length, InetAddress.getByName("127.0.0.1"), AppContext.RECEIVE_PORT));
        }
        // Matches on length and first byte, since other packets may also reach the handler.
        assertTrue(DroneLink.await(() -> received.stream().anyMatch(b -> b.length == 3 && b[0] == 0x7E), 5000));
    }
}
