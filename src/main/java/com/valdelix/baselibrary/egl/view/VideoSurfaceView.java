/*
 * A GLSurfaceView built from layout XML that creates a SurfaceCallbacks renderer, attaches it to
 * an OpenGL ES 2.0 context and draws a frame only when one is requested. Callers reach the
 * renderer through getSurfaceRenderer.
 */
package com.valdelix.baselibrary.egl.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import app.media.core.player.render.SurfaceCallbacks;

/**
 * desc : GLSurfaceView (OpenGL视图)
 */
public class VideoSurfaceView extends GLSurfaceView {

    private SurfaceCallbacks renderer;

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // 初始化渲染器
        renderer = new SurfaceCallbacks(context);
        // This must come before setRenderer, because GLSurfaceView rejects a change of client
        // version once a renderer is set.
        setEGLContextClientVersion(2);
        // 传入渲染器
        setRenderer(renderer);
        // RENDERMODE_WHEN_DIRTY 渲染画面需请求一次
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public SurfaceCallbacks getSurfaceRenderer() {
        return renderer;
    }

}
