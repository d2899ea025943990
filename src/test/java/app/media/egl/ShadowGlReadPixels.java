/*
 * Robolectric has no GPU, so glReadPixels is answered from the bitmap that GlSurface holds for the
 * current thread. When no surface is current, the destination buffer is left as it was.
 */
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
 * the pixels of the GlSurface current on the thread, in the host's own pixel byte order, with the
 * bottom row first, as GL gives them. Registered in robolectric.properties.
 */
@Implements(GLES20.class)
public class ShadowGlReadPixels extends ShadowGLES20 {

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        Bitmap surface = GlSurface.currentPixels();
        if (surface == null) {
            return;
        }
        // the bytes in the order the host's Bitmap.copyPixelsFromBuffer reads them back
        Bitmap region = Bitmap.createBitmap(surface, x, surface.getHeight() - y - height, width, height);
        ByteBuffer rows = ByteBuffer.allocate(region.getByteCount());
        region.copyPixelsToBuffer(rows);
        int stride = region.getRowBytes();
        // The duplicate shares the caller's bytes but has its own position. Writing moves neither
        // the caller's position nor its limit, and output starts at the caller's current position.
        ByteBuffer out = ((ByteBuffer) pixels).duplicate();
        int at = out.position();
        for (int r = 0; r < height; r++) {
            out.position(at + r * stride);
            // Output row r takes bitmap row height-1-r, so the bottom row is written first, as GL
            // returns it. Each row is stride bytes long.
            out.put(rows.array(), (height - 1 - r) * stride, stride);
        }
    }
}
