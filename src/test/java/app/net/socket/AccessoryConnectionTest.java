/*
 * Checks how the accessory link reads frames and how it restarts. The first test feeds the read
 * thread from a temp file. Each piece is appended with a pause, so it comes back as its own read,
 * and the test collects what reaches the listener. The second test attaches a permitted accessory
 * through the shadow UsbManager and watches a file grow while the link runs, then stops the link
 * and starts it again. Both tests share the one AccessoryConnection, which the @After method
 * resets.
 */
package app.net.socket;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The USB accessory link: FF 56 53 frames read in pieces, and a link started again after a stop. */
@RunWith(RobolectricTestRunner.class)
public class AccessoryConnectionTest {

    private final AccessoryConnection connection = AccessoryConnection.getInstance();

    @After
    public void stop() {
        connection.clearListener();
        connection.stop();
    }

    @Test
    public void framesArrivingInPiecesAndAfterStrayBytesAreReadWhole() throws Exception {
        File wire = File.createTempFile("accessory", ".bin");
        // The listener runs on the read thread while the test thread polls and reads the list,
        // hence a thread-safe list.
        List<byte[]> payloads = new CopyOnWriteArrayList<>();
        connection.setListener(new StreamCallbacks() {
            public void onStreamData(byte[] data, int len) {
                payloads.add(data);
            }

            public void onStreamStart() {
            }

            public void onStreamError() {
            }
        });
        // Private fields are set by reflection so the read thread takes its bytes from the file,
        // with no findAccessory or start; reading must be true or the read loop would not run.
        ReflectionHelpers.setField(connection, "inputStream", new FileInputStream(wire));
        ReflectionHelpers.setField(connection, "reading", true);
        // ReadThread is an inner class, so it is created through the connection whose fields it
        // reads.
        connection.new ReadThread().start();

        // 25 and 16 bytes: an 11-byte header each, then 14 and 5 payload bytes.
        byte[] first = frame(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
        byte[] second = frame(21, 22, 23, 24, 25);
        byte[] stray = new byte[15];
        Arrays.fill(stray, (byte) 0x11);
        // Eight bytes stop short of the 11-byte header, so the reader must hold them until the
        // rest comes.
        send(wire, Arrays.copyOf(first, 8));                                    // a read of 8 bytes
        send(wire, concat(Arrays.copyOfRange(first, 8, first.length), stray));  // the rest, then 15 stray bytes
        send(wire, second);
        send(wire, frame(31));                                                  // the next read lets the second through
        assertTrue(await(() -> payloads.size() >= 2));
        // Each payload is its frame without the 11 header bytes, here the values 1 to 14, with
        // none of the 15 bytes of 0x11 mixed in.
        assertArrayEquals(Arrays.copyOfRange(first, 11, first.length), payloads.get(0));
        assertArrayEquals(Arrays.copyOfRange(second, 11, second.length), payloads.get(1));
    }

    @Test
    public void aLinkStartedAgainAfterAStopSendsItsHeartbeats() throws Exception {
        UsbAccessory accessory = new UsbAccessory("vison", "drone", "", "1", "", "1");
        // Registers an attached accessory with permission granted, which findAccessory needs
        // before it returns true.
        ShadowUsbManager usb = shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE));
        usb.setAttachedUsbAccessory(accessory);
        usb.grantPermission(accessory);
        // The test reads the link's output from this file; it is made beforehand so its length can
        // be read from the start.
        File wire = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile(), "usb-accessory-file");
        assertTrue(wire.exists() || wire.createNewFile());
        assertTrue(connection.findAccessory());

        connection.start();
        assertTrue(await(() -> wire.length() > 0));
        connection.stop();
        // Gives the stopped link time to stop writing before the length is taken as the baseline.
        Thread.sleep(300);
        long stopped = wire.length();
        connection.start();
        assertTrue(connection.isConnected());
        // Growth past the baseline shows that writing resumed after the second start.
        assertTrue(await(() -> wire.length() > stopped));
    }

    /** A type 3 frame (video) with the given payload: FF 56 53 seq len type xor 0 payload. */
    private static byte[] frame(int... payload) {
        byte[] frame = new byte[11 + payload.length];
        frame[0] = (byte) 0xFF;
        frame[1] = 0x56;
        frame[2] = 0x53;
        // Only one length byte is set, so a payload over 255 bytes would wrap; bytes 3, 4, 6, 8
        // and 10 stay zero.
        frame[5] = (byte) payload.length;
        frame[7] = 3;
        for (int i = 0; i < payload.length; i++) {
            frame[11 + i] = (byte) payload[i];
            // Byte 9 ends as the XOR of all payload bytes: for 21 to 25 it runs 21, 3, 20, 12, 21.
            frame[9] ^= (byte) payload[i];
        }
        return frame;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    /** Appends the bytes, then gives the reader time to take them as one read. */
    private static void send(File wire, byte[] bytes) throws Exception {
        // The true flag opens the file in append mode, so each send adds to what the reader has
        // not yet consumed.
        try (FileOutputStream out = new FileOutputStream(wire, true)) {
            out.write(bytes);
        }
        Thread.sleep(300);
    }

    private static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 5 s; false on timeout makes the caller's assertTrue fail
        // rather than hang.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }
}
