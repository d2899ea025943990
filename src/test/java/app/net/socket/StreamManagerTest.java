/*
 * Checks live video through StreamManager over TCP and the first packet a UdpClient sends. The
 * first test selects TCP and JPEG in PlayInfo's static fields before connecting, then collects
 * frames from the listener and decodes them. The second test receives on a local UDP socket to see
 * what a client's heartbeat carries.
 */
package app.net.socket;

import app.ui.DroneLink;

import com.valdelix.baselibrary.model.PlayInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StreamManagerTest {

    @Rule
    public DroneLink link = new DroneLink();

    @Test
    public void liveVideoFramesReachTheFrameListener() throws Exception {
        // Static settings, so they are set before connect and start, and they stay set for later
        // tests.
        PlayInfo.transportMode = PlayInfo.TransportMode.TCP;
        PlayInfo.streamType = PlayInfo.StreamType.JPEG;
        link.connect();
        List<byte[]> frames = new CopyOnWriteArrayList<>();
        // The listener may run off the test thread, hence the CopyOnWriteArrayList.
        StreamManager.getInstance().start((width, height, data) -> frames.add(data));
        try {
            assertTrue(DroneLink.await(() -> frames.size() >= 3, 10000));
        } finally {
            // In finally, so a failed wait still stops the shared instance.
            StreamManager.getInstance().stop();
        }
        // whole JPEG frames as the drone drew them, one after another
        BufferedImage first = ImageIO.read(new ByteArrayInputStream(frames.get(0)));
        assertEquals(640, first.getWidth());
        assertEquals(360, first.getHeight());
        assertTrue(ImageIO.read(new ByteArrayInputStream(frames.get(2))) != null);
    }

    @Test
    public void eachUdpVideoClientAsksForItsOwnMediaType() throws Exception {
        // Port 0 lets the system pick a free port, which both clients are given as their target.
        try (DatagramSocket drone = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // Bounds receive to 5 s, so a missing heartbeat fails the test instead of hanging it.
            drone.setSoTimeout(5000);
            StreamCallbacks none = new StreamCallbacks() {
                public void onStreamData(byte[] data, int len) {
                }

                public void onStreamStart() {
                }

                public void onStreamError() {
                }
            };
            UdpClient first = new UdpClient("127.0.0.1", 1, 0, drone.getLocalPort(), none);
            // Built with 2 before the first client's heartbeat starts, and never started itself;
            // the packet below still ends in 1, the first client's value.
            UdpClient second = new UdpClient("127.0.0.1", 2, 0, drone.getLocalPort(), none);
            try {
                first.startHeartbeat();
                DatagramPacket packet = new DatagramPacket(new byte[16], 16);
                drone.receive(packet);
                assertEquals(5, packet.getLength());
                // Only the first 5 bytes are compared, as the buffer holds 16.
                assertArrayEquals(new byte[]{0x08, 0, 0, 0, 1}, java.util.Arrays.copyOf(packet.getData(), 5));
            } finally {
                first.close();
                second.close();
            }
        }
    }
}
