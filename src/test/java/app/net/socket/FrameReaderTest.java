package app.net.socket;

import android.graphics.Bitmap;

import app.ui.DroneLink;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import static drone.standin.DroneStandIn.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class FrameReaderTest {

    @Rule
    public DroneLink link = new DroneLink();

    @Test
    public void fullSizePhotoIsFetchedFromTheDrone() throws Exception {
        link.connect();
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
        reader.start();
        reader.join(5000);

        // the request as DroneApplication configures it (no 6K, flag off), answered by a 1280x720 JPEG
        assertNotNull(link.drone.waitFor(startsWith(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0x11, 0x11, 0, 1), 10000));
        assertNotNull(photo.get());
        assertEquals(1280, ImageIO.read(new ByteArrayInputStream(photo.get())).getWidth());
    }
}
