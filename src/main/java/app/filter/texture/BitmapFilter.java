/*
 * Wraps one bitmap for the shared texture table. getTextureId stores the bitmap once and keeps its
 * id, and initFrameBuffer fixes an output size. drawFrameBuffer stores a copy of any texture,
 * scaled to that size, under a new id and frees the previous copy. release frees both ids.
 */
package app.filter.texture;

import android.graphics.Bitmap;

import app.filter.base.GlFilter;
import app.media.core.render.filter.type.FilterType;

/**
 * Stand-in (plain, no GL) for the render module's bitmap input: it makes a texture of a bitmap
 * and draws it into a frame buffer of its own size, whose texture it gives back.
 */
public class BitmapFilter extends GlFilter {
    private Bitmap bitmap;
    private int texture;
    private int frameBuffer;
    private int frameWidth;
    private int frameHeight;

    public BitmapFilter() {
        super(FilterType.SOURCE);
    }

    public void setBitmap(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
    }

    public int getTextureId() {
        if (texture == 0) {
            // Stored on the first request only, so setBitmap has to be called before the first
            // getTextureId.
            texture = putTexture(bitmap);
        }
        return texture;
    }

    public void initFrameBuffer(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public int drawFrameBuffer(int texture) {
        // Frees the previous copy first; on the first call the id is 0, which matches nothing.
        deleteTexture(frameBuffer);
        // initFrameBuffer must have run first: with both sizes still 0, createScaledBitmap throws.
        frameBuffer = putTexture(Bitmap.createScaledBitmap(getTexture(texture), frameWidth, frameHeight, true));
        return frameBuffer;
    }

    @Override
    public void release() {
        deleteTexture(texture);
        deleteTexture(frameBuffer);
    }
}
