package app.media.egl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * The host's GL read-back for the renderer stand-in (Robolectric has no GPU): glReadPixels reads
 * the pixels of the GlSurface current on the thread, as RGBA bytes with the bottom row first, as
 * GL gives them. Registered in robolectric.properties.
 */
@Implements(GLES20.class)
public class ShadowGlReadPixels extends ShadowGLES20 {

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        Bitmap surface = GlSurface.currentPixels();
        if (surface == null) {
            return;
        }
        ByteBuffer out = (ByteBuffer) pixels;
        int[] row = new int[width];
        int at = out.position();
        for (int r = 0; r < height; r++) {
            surface.getPixels(row, 0, width, x, surface.getHeight() - 1 - y - r, width, 1);
            for (int color : row) {
                out.put(at++, (byte) (color >> 16)).put(at++, (byte) (color >> 8)).put(at++, (byte) color).put(at++, (byte) (color >>> 24));
            }
        }
    }
}
