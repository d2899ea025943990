/*
 * Keeps a static table from ids to Bitmaps that the filters use as textures. putTexture hands out
 * increasing ids, getTexture looks them up and deleteTexture frees them, and every filter and
 * subclass shares the same table. drawFrame takes a texture id, runs apply on that bitmap and
 * stretches the result over the bitmap of the current GlSurface. apply picks the effect by the
 * filter's type; every effect except SOURCE, GLASSBALL and PIXELATION first computes a gray value
 * and an edge strength for each pixel.
 */
package app.filter.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.media.core.render.filter.type.FilterType;
import app.media.egl.GlSurface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in (plain, no GL) for the render module's filter. Its textures are bitmaps kept by id;
 * drawFrame draws a texture, changed by the filter's type, over the current GlSurface, and apply
 * does the same change to a bitmap. GLASSBALL, like SOURCE, leaves the picture as it is.
 */
public class GlFilter {
    /**
     * Concurrent map, because filters on the photo thread and the frame thread can use the table
     * at the same time.
     */
    private static final Map<Integer, Bitmap> textures = new ConcurrentHashMap<>();
    /**
     * Starts at 0 and is incremented before use, so the first id is 1 and id 0 is never handed
     * out.
     */
    private static final AtomicInteger lastTexture = new AtomicInteger();

    private final FilterType type;

    public GlFilter(FilterType type) {
        this.type = type;
    }

    protected static int putTexture(Bitmap bitmap) {
        int texture = lastTexture.incrementAndGet();
        textures.put(texture, bitmap);
        return texture;
    }

    protected static Bitmap getTexture(int texture) {
        return textures.get(texture);
    }

    protected static void deleteTexture(int texture) {
        textures.remove(texture);
    }

    public void onInputSizeChanged(int width, int height) {
    }

    public void onDisplaySizeChanged(int width, int height) {
    }

    public void drawFrame(int texture) {
        // A surface must be current; the frame is scaled to fill it, with bitmap filtering.
        Bitmap target = GlSurface.currentPixels();
        Bitmap frame = apply(getTexture(texture));
        new Canvas(target).drawBitmap(frame, null, new Rect(0, 0, target.getWidth(), target.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    public Bitmap apply(Bitmap frame) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        if (type == FilterType.SOURCE || type == FilterType.GLASSBALL) {
            // These types return the same bitmap object, not a copy.
            return frame;
        }
        if (type == FilterType.PIXELATION) {
            // Shrinks to 1/16 in each direction, at least 1 pixel, then scales back up without
            // filtering so that each block is one colour. For example, 640x480 goes to 40x30 and
            // back.
            Bitmap blocks = Bitmap.createScaledBitmap(frame, Math.max(1, w / 16), Math.max(1, h / 16), false);
            return Bitmap.createScaledBitmap(blocks, w, h, false);
        }
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] gray = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // Weighted luma of 30, 59 and 11 percent: pure red 255 gives 76 and white gives 255.
            gray[i] = (Color.red(pixels[i]) * 30 + Color.green(pixels[i]) * 59 + Color.blue(pixels[i]) * 11) / 100;
        }
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                // Neighbours are clamped at the borders, so a pixel on the edge compares with
                // itself on that side.
                int left = gray[y * w + Math.max(x - 1, 0)], right = gray[y * w + Math.min(x + 1, w - 1)];
                int up = gray[Math.max(y - 1, 0) * w + x], down = gray[Math.min(y + 1, h - 1) * w + x];
                // The sum of horizontal and vertical gray differences, from 0 to 510.
                int edge = Math.abs(right - left) + Math.abs(down - up);
                int r = Color.red(pixels[i]), g = Color.green(pixels[i]), b = Color.blue(pixels[i]);
                switch (type) {
                    case BLACKWHITE:
                        r = g = b = gray[i];
                        break;
                    case SKETCH:
                        // White where the picture is flat and darker where edges are strong: edge
                        // 60 gives 135, and any edge above 127 clamps to 0.
                        r = g = b = 255 - 2 * edge;
                        break;
                    case EMBOSS:
                        // The gray difference between the lower-right and upper-left neighbours,
                        // centred on mid gray 128.
                        r = g = b = 128 + gray[Math.min(y + 1, h - 1) * w + Math.min(x + 1, w - 1)] - gray[Math.max(y - 1, 0) * w + Math.max(x - 1, 0)];
                        break;
                    case TOON:
                        // Flat colour bands with dark outlines.
                        r = edge > 60 ? 0 : r / 64 * 64 + 32;
                        g = edge > 60 ? 0 : g / 64 * 64 + 32;
                        b = edge > 60 ? 0 : b / 64 * 64 + 32;
                        break;
                    case NEMUS:
                        // A dark net over the picture.
                        if (x % 10 == 0 || y % 10 == 0) {
                            r /= 3;
                            g /= 3;
                            b /= 3;
                        }
                        break;
                }
                // Clamps each channel to 0..255, because sketch and emboss can go outside it.
                // Types the switch does not handle keep the pixel's own colour, and alpha is
                // dropped, so the result is opaque.
                out[i] = Color.rgb(Math.max(0, Math.min(255, r)), Math.max(0, Math.min(255, g)), Math.max(0, Math.min(255, b)));
            }
        }
        // Always a new ARGB_8888 bitmap; the input is left untouched.
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    public void release() {
    }
}
