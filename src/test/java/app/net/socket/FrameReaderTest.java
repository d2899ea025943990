/*
 * Exercises FrameReader against the drone at 127.0.0.1. The first test connects through the
 * DroneLink rule and runs a reader for photo.jpg. It then checks both the request the drone
 * received and the JPEG handed to onData. The second test closes the drone and serves port 8888
 * from a socket whose backlog two connections fill. The reader's connect stays queued past its
 * timeout and is accepted late, and the test waits for onFinished.
 */
package app.net.socket;

import android.graphics.Bitmap;

import app.ui.DroneLink;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import static drone.standin.DroneStandIn.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FrameReaderTest {

    @Rule
    public DroneLink link = new DroneLink();

    @Test
    public void fullSizePhotoIsFetchedFromTheDrone() throws Exception {
        link.connect();
        // onData runs on the reader thread, so the bytes cross to the test thread through an
        // AtomicReference.
        AtomicReference<byte[]> photo = new AtomicReference<>();
        FrameReader reader = new FrameReader();
        reader.setFileName("photo.jpg");
        reader.setReadEnabled(true);
        reader.setCallback(new FrameReader.FrameCallback() {
            public void onProgress(int progress) {
            }

            public void onPreview(Bitmap bitmap) {
            }

            public void onFinished(Bitmap bitmap, String filePath, FrameReader.FrameInfo frameInfo) {
            }

            public void onData(byte[] frame, String filePath) {
                photo.set(frame);
            }
        });
        // FrameReader is a Thread; join waits at most 5 s and does not fail if the reader is still
        // running, since the checks below wait longer.
        reader.start();
        reader.join(5000);

        // the request as DroneApplication configures it (no 6K, flag off), answered by a 1280x720 JPEG
        assertNotNull(link.drone.waitFor(startsWith(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0x11, 0x11, 0, 1), 10000));
        assertNotNull(photo.get());
        // ImageIO decodes the bytes, so this fails unless they form a whole JPEG.
        assertEquals(1280, ImageIO.read(new ByteArrayInputStream(photo.get())).getWidth());
    }

    @Test
    public void aDroneThatAnswersAfterTheTimeoutStillEndsTheFetch() throws Exception {
        // Frees port 8888 so camera() can bind it.
        link.drone.close();
        // A camera whose queue is full takes the connection only after the 2 s timeout: the
        // reader's connect is still waiting when the timeout fires.
        try (ServerSocket camera = camera();
             Socket a = new Socket("127.0.0.1", 8888);
             Socket b = new Socket("127.0.0.1", 8888)) {
            CountDownLatch finished = new CountDownLatch(1);
            FrameReader reader = new FrameReader();
            reader.setReadEnabled(true);
            reader.setCallback(new FrameReader.FrameCallback() {
                public void onProgress(int progress) {
                }

                public void onPreview(Bitmap bitmap) {
                }

                public void onFinished(Bitmap bitmap, String filePath, FrameReader.FrameInfo frameInfo) {
                    finished.countDown();
                }

                public void onData(byte[] frame, String filePath) {
                }
            });
            reader.start();
            // Longer than the 2 s timeout, so the timeout has fired while the reader's connect is
            // still queued.
            Thread.sleep(2500);
            // Bounds each accept to 10 s, so a reader that never connects fails the test instead
            // of blocking it.
            camera.setSoTimeout(10000);
            // The two filler connections are accepted and closed first, in the order they queued;
            // the third accept is the reader's.
            camera.accept().close();
            camera.accept().close();
            Socket late = camera.accept();
            assertTrue(finished.await(10, TimeUnit.SECONDS));
            late.close();
        }
    }

    /** Port 8888 with a queue of one, once the stand-in has let it go. */
    private static ServerSocket camera() throws Exception {
        for (int attempt = 0; ; attempt++) {
            ServerSocket camera = new ServerSocket();
            // Set before bind so the port can be taken while the closed drone's socket may still
            // hold it.
            camera.setReuseAddress(true);
            try {
                // A backlog of one: with a and b connected and neither accepted, further connects
                // wait.
                camera.bind(new InetSocketAddress("127.0.0.1", 8888), 1);
                return camera;
            } catch (BindException e) {
                camera.close();
                // Attempts 0 to 50, 200 ms apart, give about 10 s of retries before the
                // BindException is thrown.
                if (attempt == 50) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }
}
