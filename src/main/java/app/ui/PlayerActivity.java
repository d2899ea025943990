/*
 * Player screen that stacks a GL video surface, a loading overlay and the subclass's own layout in
 * one black FrameLayout, and links the frame stream to rendering. onResume starts StreamManager
 * with this activity as listener and onPause stops it, so frames flow only while the screen is in
 * front. Each frame either goes straight to MediaController2 or, for device types picked by
 * initCacheFrame, into a FrameQueue. PhotoProcessor callbacks drive the overlay: progress updates
 * the square bar, a bitmap shows the overlay and plays the zoom animation, and completion hides it
 * 400 ms later.
 */
package app.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.net.socket.StreamManager;
import app.media.core.player.decode.MediaController2;
import app.media.core.player.render.RenderConfig;
import app.media.photo.FrameFormat;
import app.media.photo.PhotoProcessor;

import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.FrameQueue;
import com.valdelix.baselibrary.utils.ScreenUtils;
import com.valdelix.baselibrary.widgets.squareprogressbar.SquareProgressBar;

/**
 *
 * 统一的播放界面,沟通SDK
 */
public class PlayerActivity extends BaseActivity implements StreamManager.FrameListener {
    protected FrameLayout rootLayout;
    private GLSurfaceView glView;
    protected View loadingView;
    protected View contentView;
    private SquareProgressBar progressBar;
    private AnimatorSet zoomAnimator;
    /**
     * Null unless initCacheFrame matched the device; null means onFrame renders at once.
     */
    protected FrameQueue cacheFrame;
    /**
     * Read once in onCreate, so a subclass must call setLoadingEnabled before super.onCreate for
     * it to matter.
     */
    private boolean loadingEnabled = true;

    /**
     * Photo bitmaps and completion reach the UI handler as messages 3 and 4; progress updates the
     * bar directly.
     */
    private void prepareZoomAnimation(){
        PhotoProcessor.setCallback(new PhotoProcessor.PhotoCallback() {
            @Override
            public void onProgress(int progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public void onFrame(Bitmap bitmap) {
                Message message=new Message();
                message.what=3;
                message.obj=bitmap;
                uiHandler.sendMessage(message);
            }

            @Override
            public void onComplete() {
                uiHandler.sendEmptyMessageDelayed(4,400);
            }
        });

        ObjectAnimator scaleX = ObjectAnimator
                .ofFloat(loadingView, "scaleX", 1f, 0.2f);


        ObjectAnimator scaleY = ObjectAnimator
                .ofFloat(loadingView, "scaleY", 1f, 0.2f);

        // Moves the shrunken overlay up and right: on a 2400x1080 screen translationY ends at
        // -540+300 = -240 and translationX at 1200-400 = 800.
        ObjectAnimator locationY = ObjectAnimator
                .ofFloat(loadingView, "translationY", 0f, -ScreenUtils.getScreenHeight(this)/2+300);

        ObjectAnimator locationX = ObjectAnimator
                .ofFloat(loadingView, "translationX", 0f, ScreenUtils.getScreenWidth(this)/2-400);

        zoomAnimator = new AnimatorSet();
        zoomAnimator.playTogether(scaleX, scaleY, locationY, locationX); // 设置动画
        zoomAnimator.setDuration(300);
    }

    /**
     * Each matched branch writes the static FrameQueue limit and delay just before building the
     * queue; other devices keep cacheFrame null.
     */
    protected void initCacheFrame() {
        int DEFAULT_LIMIT_SIZE=1;
        long DEFAULT_DELAYED_TIME=40000;
        if(PlayInfo.bandId==PlayInfo.Band._8822CS_58G_202.getId()){
            DEFAULT_LIMIT_SIZE=2;
            // Integer division: a frameRate of 25 gives 40000 and 30 gives 33333.
            DEFAULT_DELAYED_TIME=1000000/PlayInfo.frameRate;
            FrameQueue.DELAYED_TIME=DEFAULT_DELAYED_TIME;
            FrameQueue.LIMIT_SIZE=DEFAULT_LIMIT_SIZE;
            cacheFrame=new FrameQueue();
        }else if(PlayInfo.deviceType==PlayInfo.DeviceType.FH8856_8812cu_4000_1280){
            DEFAULT_LIMIT_SIZE=2;
            DEFAULT_DELAYED_TIME= 66666;
            FrameQueue.DELAYED_TIME=DEFAULT_DELAYED_TIME;
            FrameQueue.LIMIT_SIZE=DEFAULT_LIMIT_SIZE;
            cacheFrame=new FrameQueue();
        }else if(PlayInfo.deviceType==PlayInfo.DeviceType.UDP_2_7K||PlayInfo.deviceType==PlayInfo.DeviceType.UDP_2K){

            DEFAULT_LIMIT_SIZE=2;
            DEFAULT_DELAYED_TIME=40000;
            FrameQueue.DELAYED_TIME=DEFAULT_DELAYED_TIME;
            FrameQueue.LIMIT_SIZE=DEFAULT_LIMIT_SIZE;

            cacheFrame=new FrameQueue();
        }else if(PlayInfo.deviceType==PlayInfo.DeviceType.HI2K){
            DEFAULT_LIMIT_SIZE=2;
            DEFAULT_DELAYED_TIME=33333;
            FrameQueue.DELAYED_TIME=DEFAULT_DELAYED_TIME;
            FrameQueue.LIMIT_SIZE=DEFAULT_LIMIT_SIZE;
            cacheFrame=new FrameQueue();
        }else if(PlayInfo.deviceType==PlayInfo.DeviceType.HI25K){
            DEFAULT_LIMIT_SIZE=5;
            DEFAULT_DELAYED_TIME=33333;
            FrameQueue.DELAYED_TIME=DEFAULT_DELAYED_TIME;
            FrameQueue.LIMIT_SIZE=DEFAULT_LIMIT_SIZE;
            cacheFrame=new FrameQueue();
        }

        if(cacheFrame!=null)
        FileLogger.log(String.format("默认CacheFrame LIMIT_SIZE=%s DELAYED_TIME=%s", FrameQueue.LIMIT_SIZE, FrameQueue.DELAYED_TIME));
    }

    protected void setLoadingEnabled(boolean enabled) {
        loadingEnabled = enabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.BLACK);
         //视频解码Frame
        glView = new GLSurfaceView(this);
        FrameLayout.LayoutParams glParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        glView.setLayoutParams(glParams);
        // Index 0 keeps the GL view at the bottom, under the overlay and any later content.
        rootLayout.addView(glView, 0);

        MediaController2.getInstance().bindSurface(glView, new RenderConfig());
        //参数加载动画
        loadingView = LayoutInflater.from(this).inflate(LayoutRes.loadingOverlay, null);
        rootLayout.addView(loadingView);
        progressBar = loadingView.findViewById(IdRes.squareProgressBar);
        progressBar.setWidth(10);
        progressBar.setColor("#FFFFFF");
        progressBar.setRoundedCorners(true, 40);
        progressBar.setProgress(100);
        // Starts hidden; message 3 makes it visible.
        loadingView.setVisibility(View.INVISIBLE);
        // Uses the View overload, so the int override below does not run here.
        setContentView(rootLayout);

        if(loadingEnabled) {
            prepareZoomAnimation();
        }

        initCacheFrame();
    }

    @Override
    public void setContentView(int layoutResID) {
        contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        rootLayout.addView(contentView);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaController2.getInstance().release();
        uiHandler.removeCallbacksAndMessages(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping on pause releases the native stream and decoder, and cached frames are dropped
        // so a resume starts fresh.
        StreamManager.getInstance().stop();
        if(cacheFrame!=null){
            cacheFrame.clear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // start registers this activity as FrameListener, so onFrame runs on the decode thread.
        StreamManager.getInstance().start(this);
    }

    /**
     * Uses the looper of the thread that constructs the activity; case 3 relies on zoomAnimator,
     * which exists only when loading was enabled during onCreate.
     */
    private final Handler uiHandler =new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 3:
                    loadingView.setVisibility(View.VISIBLE);
                    progressBar.setImageBitmap((Bitmap) msg.obj);
                    zoomAnimator.start();
                    break;
                case 4:
                    loadingView.setVisibility(View.INVISIBLE);
                    progressBar.setImageBitmap(null);
                    break;
            }

        }
    };

    @Override
    public void onFrame(int width, int height, byte[] frame) {
        // JPEG streams get the VGA format and all others YUV, set again on every frame.
        FrameFormat frameFormat= PlayInfo.streamType == PlayInfo.StreamType.JPEG? FrameFormat.VGA:FrameFormat.YUV;
        MediaController2.getInstance().setFrameFormat(frameFormat);
        if(cacheFrame!=null) {
            cacheFrame.setWidth(width);
            cacheFrame.setHeight(height);
            // The queue gets a copy, so later writes to the caller's array do not reach it; width
            // and height are -1 for undecoded streams.
            cacheFrame.offer(frame.clone());
        }else {
            MediaController2.getInstance().renderFrame(frame, width, height);
        }
    }
}
