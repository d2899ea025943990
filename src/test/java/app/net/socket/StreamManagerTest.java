package app.net.socket;

import app.ui.DroneLink;

import com.valdelix.baselibrary.model.PlayInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StreamManagerTest {

    @Rule
    public DroneLink link = new DroneLink();

    @Test
    public void liveVideoFramesReachTheFrameListener() throws Exception {
        PlayInfo.transportMode = PlayInfo.TransportMode.TCP;
        PlayInfo.streamType = PlayInfo.StreamType.JPEG;
        link.connect();
        List<byte[]> frames = new CopyOnWriteArrayList<>();
        StreamManager.getInstance().start2((width, height, data) -> frames.add(data));
        try {
            assertTrue(DroneLink.await(() -> frames.size() >= 3, 10000));
        } finally {
            StreamManager.getInstance().stop();
        }
        // whole JPEG frames as the drone drew them, one after another
        BufferedImage first = ImageIO.read(new ByteArrayInputStream(frames.get(0)));
        assertEquals(640, first.getWidth());
        assertEquals(360, first.getHeight());
        assertTrue(ImageIO.read(new ByteArrayInputStream(frames.get(2))) != null);
    }
}
