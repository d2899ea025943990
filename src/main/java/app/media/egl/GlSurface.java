/*
 * Each surface owns one ARGB_8888 bitmap of the given size, and a per-thread slot records which
 * surface is current. Drawing code on that thread finds its target through currentPixels without
 * holding a reference to the surface, and getBitmap returns an immutable copy, so a reader gets a
 * snapshot that later drawing does not change.
 */
package app.media.egl;

import android.graphics.Bitmap;

/**
 * Stand-in (plain, no GL) for the render module's off-screen EGL surface: a bitmap of its size.
 * While it is current on a thread, filters draw into it and pixels are read back from it.
 */
public class GlSurface {
    private static final ThreadLocal<GlSurface> current = new ThreadLocal<>();
    private final Bitmap pixels;

    public GlSurface(GlContext context, int width, int height) {
        pixels = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public void makeCurrent() {
        current.set(this);
    }

    /**
     * The pixels of the surface current on this thread (null when none is).
     */
    public static Bitmap currentPixels() {
        GlSurface surface = current.get();
        return surface == null ? null : surface.pixels;
    }

    public Bitmap getBitmap() {
        return pixels.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Clears the thread's slot only when this surface is the one current on the calling thread;
     * the bitmap itself is left as it is.
     */
    public void release() {
        if (current.get() == this) {
            current.remove();
        }
    }
}
