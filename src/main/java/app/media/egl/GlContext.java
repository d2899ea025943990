/*
 * Holds no state, and release does nothing, so it may be called any number of times.
 */
package app.media.egl;

/**
 * Stand-in (plain, no GL) for the render module's EGL context: the stand-in's surfaces and
 * textures are bitmaps, so the context holds nothing.
 */
public class GlContext {

    public void release() {
    }
}
