/*
 * Implements GLSurfaceView.Renderer with empty draw, size, frame and filter hooks, so a view can
 * install it while the only working path is setTextureReadyListener. That method queues the
 * listener's callback on the main looper and hands it a newly built SurfaceTexture, whatever
 * thread registered the listener. Nothing is drawn and no state is kept between calls.
 */
package app.media.core.player.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in (plain, no GL) for the render module's renderer of the filtered video player. Without
 * GL there is no texture to draw: the SurfaceTexture that the player writes into is handed out
 * as soon as a listener asks for it, and the draw calls have nothing to do.
 */
public class SurfaceCallbacks implements GLSurfaceView.Renderer {

    public interface OnTextureReadyListener {
        void onTextureReady(SurfaceTexture surfaceTexture);
    }

    public SurfaceCallbacks(Context context) {
    }

    /**
     * The callback always runs later on the main thread, never inside this call. Each call builds
     * a separate SurfaceTexture, so registering twice hands out two.
     */
    public void setTextureReadyListener(final OnTextureReadyListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onTextureReady(new SurfaceTexture(0));
            }
        });
    }

    public void setVideoSize(int width, int height) {
    }

    public void updateFrame(int frameCount) {
    }

    public void setFilterEnabled(boolean enabled) {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
