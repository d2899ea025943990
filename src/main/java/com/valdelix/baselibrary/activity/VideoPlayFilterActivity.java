/*
 * Plays a local video file through MediaPlayer onto a VideoSurfaceView whose renderer can apply an
 * on/off filter, with auto-hiding top and bottom bars. The order of setup is fixed: onCreate finds
 * the views, then initPlayer sets the data source and waits for the renderer's texture.
 * onTextureReady attaches the texture and prepares the player asynchronously, and onPrepared
 * starts playback and a background thread that posts a progress message every second. The handler
 * is shared state: message 100 refreshes the seek bar and time, and message 101 toggles the bars.
 * Touches, buttons and seeking restart or cancel the 3-second hide timer, and reaching the end of
 * the video closes the screen.
 */
package com.valdelix.baselibrary.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import app.cache.ShareHelper;
import app.common.base.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.ui.BaseActivity;

import app.common.base.egl.util.ActivityHolder;
import app.media.core.player.render.SurfaceCallbacks;

import com.valdelix.baselibrary.egl.view.VideoSurfaceView;
import com.valdelix.baselibrary.utils.VLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VideoPlayFilterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it applies to every instance; initViews reads it, so it must be set before the
     * activity is created.
     */
    public static boolean showFilterButton = true;

    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView currentTimeView;

    private VideoSurfaceView surfaceView;
    private MediaPlayer mediaPlayer;

    private ImageButton backButton;
    private ImageButton filterButton;
    private ImageButton shareButton;

    private TextView titleView;

    private View topBar;
    private View bottomBar;

    private ImageButton playButton;
    private ImageButton forwardButton;
    private ImageButton rewindButton;

    private String videoPath;

    private boolean filterOn;
    /**
     * running keeps the progress thread looping until onDestroy clears it; playing only decides
     * whether a loop pass posts an update.
     */
    private boolean running = false;
    private boolean playing = false;

    /**
     * Counts frames delivered by the texture and is passed to the renderer with each one.
     */
    private int frameCount;
    private boolean controlsVisible = true;
    /**
     * Cleared while the show animation runs, so message 100 updates the time text but leaves the
     * seek bar alone.
     */
    private boolean progressUpdatesEnabled = true;

    /**
     * Set to a thirtieth of the duration in onPrepared; while it is still 0, rewind and forward
     * seek to the current position.
     */
    private int seekStep  = 0;
    private Thread progressThread;

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            finish();
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user seek, and a drag to 0 is ignored, so the bar can't seek to
            // the very start.
            if (fromUser) {
                if (progress > 0 && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);

                    if(mediaPlayer.isPlaying()){
                        scheduleHideControls();
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Grabbing the bar pauses playback and keeps the bars shown; letting go always resumes
            // playback, even if it was paused before the drag.
            pausePlayback();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            resumePlayback();
        }
    };

    /**
     * Runs once the renderer's texture exists; the player needs this surface before it can be
     * prepared.
     */
    SurfaceCallbacks.OnTextureReadyListener surfaceListener = new SurfaceCallbacks.OnTextureReadyListener() {
        @Override
        public void onTextureReady(SurfaceTexture surface) {
            // Nothing is prepared for a screen that closes (an unreadable video, or after
            // onDestroy).
            if (isFinishing()) {
                return;
            }
            // The frame listener is attached before the player gets the surface, so every decoded
            // frame reaches frameListener.
            surface.setOnFrameAvailableListener(frameListener);
            Surface outputSurface = new Surface(surface);
            mediaPlayer.setSurface(outputSurface);
            outputSurface.release();

            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(preparedListener);
        }
    };

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Playback starts as soon as preparation ends, and only then do the seek bar range and
            // the progress thread get set up.
            mediaPlayer.start();

            seekBar.setProgress(0);
            seekBar.setMax(mediaPlayer.getDuration());

            // For example, a 90000 ms video gives a step of 3000 ms, so rewind and forward jump 3
            // seconds.
            seekStep = mediaPlayer.getDuration()/30;

            running = true;
            playing = true;

            totalTimeView.setText(formatTime(mediaPlayer.getDuration()));

            startProgressThread();
        }
    };

    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, final int width, final  int height) {
            // Sends the new size to the renderer through the view's event queue instead of calling
            // the renderer from this callback.
            surfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    surfaceView.getSurfaceRenderer().setVideoSize(width, height);
                }
            });
        }
    };

    SurfaceTexture.OnFrameAvailableListener frameListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // Each new frame raises the count, hands it to the renderer and asks the view to draw.
            frameCount++;
            surfaceView.getSurfaceRenderer().updateFrame(frameCount);
            surfaceView.requestRender();
        }
    };

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 100 refreshes the progress display; message 101 flips the bars between shown
            // and hidden.
            switch (msg.what) {
                case 100:
                    if (mediaPlayer != null) {
                        if(progressUpdatesEnabled){
                            seekBar.setProgress(mediaPlayer.getCurrentPosition());
                        }

                        currentTimeView.setText(formatTime(mediaPlayer.getCurrentPosition()));
                    }
                    break;
                case 101:
                    // When the bars come back they schedule their own hide; when they hide,
                    // nothing reschedules until the next touch or control.
                    controlsVisible = !controlsVisible;
                    if (controlsVisible) {
                        showControls();
                        scheduleHideControls();
                    }else{
                        hideControls();
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage run as well after this callback.
            return false;
        }
    });

    public static void shareVideo(Context context, File file) {
        // A file:// Uri in a send intent throws on Android 7+; the app's FileProvider serves it.
        Uri uri = ShareHelper.getUri(context, file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("video/*");
        context.startActivity(Intent.createChooser(intent, "share"));
    }

    /**
     * Treats time as milliseconds and formats it in UTC, so no zone offset shifts it: 75000 gives
     * "01:15", and an hour or more wraps, e.g. 3661000 gives "01:01".
     */
    public static String formatTime(long time){
        SimpleDateFormat df = new SimpleDateFormat("mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(time);
    }

    private void initPlayer() {
        // The "VIDEO_URL" extra is treated as a local file path: it feeds the data source, the
        // title and the share button.
        videoPath = getIntent().getStringExtra("VIDEO_URL");
        File file = new File(videoPath);
        titleView.setText(file.getName());

        ActivityHolder.activity = this;
        surfaceView.getSurfaceRenderer().setTextureReadyListener(surfaceListener);

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);

            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        } catch (IOException e) {
            // On IOException the error is printed and logged, and the screen closes before the
            // seek bar and completion listeners are set.
            e.printStackTrace();
            VLog.logError(e);
            // A video that cannot be read is not played: the screen closes.
            finish();
            return;
        }

        seekBar.setOnSeekBarChangeListener(seekBarListener);
        mediaPlayer.setOnCompletionListener(completionListener);

        // The bars start visible, so this first message 101, after 2 seconds, hides them.
        handler.sendEmptyMessageDelayed(101,2000);
    }

    private void initViews() {
        surfaceView = findViewById(IdRes.surfaceView);

        backButton = findViewById(IdRes.backButton);

        titleView = findViewById(IdRes.titleView);

        filterButton = findViewById(IdRes.filterButton);
        shareButton = findViewById(IdRes.videoShareButton);

        playButton = findViewById(IdRes.playButton);
        currentTimeView = findViewById(IdRes.currentTimeView);
        seekBar = findViewById(IdRes.seekBar);
        totalTimeView = findViewById(IdRes.totalTimeView);

        topBar = findViewById(IdRes.topBar);
        bottomBar = findViewById(IdRes.bottomBar);

        rewindButton = findViewById(IdRes.rewindButton);
        forwardButton = findViewById(IdRes.forwardButton);

        backButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);

        filterButton.setVisibility(showFilterButton ? View.VISIBLE :View.GONE);
    }

    private void hideControls() {
        ObjectAnimator alphaTopAnimator = ObjectAnimator.ofFloat(topBar, "alpha", 1.0f, 0.0f);
        ObjectAnimator alphaBottomAnimator = ObjectAnimator.ofFloat(bottomBar, "alpha", 1.0f, 0.0f);

        // Both slides use the top bar's measurements. For example, with topBar height 120 and top
        // 0, the top bar moves from 0 to -120 and the bottom bar from 0 to 120, while both fade
        // out over 500 ms.
        ObjectAnimator transYTopAnimator = ObjectAnimator.ofFloat(topBar, "translationY", 0.0f,-topBar.getHeight());
        ObjectAnimator transYBottomAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", topBar.getTop(),topBar.getHeight());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(alphaTopAnimator,alphaBottomAnimator, transYTopAnimator, transYBottomAnimator);
        set.setDuration(500);
        set.start();
    }

    private void showControls(){
        ObjectAnimator alphaTopAnimator = ObjectAnimator.ofFloat(topBar, "alpha", 0.0f, 1.0f);
        ObjectAnimator alphaBottomAnimator = ObjectAnimator.ofFloat(bottomBar, "alpha", 0.0f, 1.0f);

        ObjectAnimator transYTopAnimator = ObjectAnimator.ofFloat(topBar, "translationY", -topBar.getHeight(),0.0f);
        // The reverse of hideControls: with the same numbers, the top bar moves from -120 to 0 and
        // the bottom bar from 120 to 0.
        ObjectAnimator transYBottomAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", topBar.getTop() + topBar.getHeight(), topBar.getTop());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(alphaTopAnimator,alphaBottomAnimator, transYTopAnimator, transYBottomAnimator);
        set.setDuration(500);
        set.start();

        // The listener turns seek-bar updates off when the animation starts and back on when it
        // ends or is cancelled.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                progressUpdatesEnabled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                progressUpdatesEnabled = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                progressUpdatesEnabled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void scheduleHideControls(){
        // Removing any pending 101 first keeps a single hide pending, so the bars hide 3 seconds
        // after the last interaction.
        handler.removeMessages(101);
        handler.sendEmptyMessageDelayed(101,3000);
    }

    private void cancelHideControls(){
        handler.removeMessages(101);
        // Marks the bars as shown with no hide pending, so the next message 101 hides them.
        controlsVisible = true;
    }

    private void startProgressThread() {
        progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Posts at most one progress message per second while playing; the loop exits once
                // running is false, and the interrupt from onDestroy cuts short the sleep.
                while (running) {
                    if (playing) {
                        handler.sendEmptyMessage(100);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        progressThread.start();
    }

    private void pausePlayback(){
        mediaPlayer.pause();
        playing = false;
        // The icon and the hide timer follow the playback state: pausing keeps the bars up, and
        // resuming restarts the 3-second countdown.
        playButton.setImageResource(DrawableRes.iconPaused);

        cancelHideControls();
    }

    private void resumePlayback(){
        mediaPlayer.start();
        playing = true;
        playButton.setImageResource(DrawableRes.iconPlaying);

        scheduleHideControls();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back, share and play return early; filter, rewind and forward fall through to restart
        // the hide timer at the end.
        if (id == IdRes.backButton) {
            finish();
            return;
        } else if (id == IdRes.filterButton) {
            filterOn = !filterOn;
            surfaceView.getSurfaceRenderer().setFilterEnabled(filterOn);

        } else if (id == IdRes.videoShareButton) {
            File file = new File(videoPath);
            shareVideo(VideoPlayFilterActivity.this, file);

            cancelHideControls();
            return;
        } else if (id == IdRes.playButton) {
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
            }else{
                resumePlayback();
            }
            return;
        } else if (id == IdRes.rewindButton) {
            if(mediaPlayer == null){
                return;
            }else{
                // For example, at 10000 ms with a 3000 ms step, this seeks to 7000 ms; the
                // immediate message 100 refreshes the bar without waiting for the thread.
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - seekStep);
                handler.sendEmptyMessage(100);
            }
        } else if (id == IdRes.forwardButton) {
            if(mediaPlayer == null){
                return;
            }else{
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + seekStep);
                handler.sendEmptyMessage(100);
            }
        } else {
            return;
        }

        scheduleHideControls();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();

        setContentView(LayoutRes.activityVideoPlay);

        initViews();
        initPlayer();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(progressThread != null){
            // running is cleared before the interrupt, so the woken thread sees it and leaves its
            // loop.
            running = false;
            progressThread.interrupt();
        }

        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();

            // Clearing the field makes the null checks in the handler, rewind, forward and onPause
            // skip the released player.
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen pauses through pausePlayback, so the icon and the hide timer change
        // with it.
        if(mediaPlayer !=null && mediaPlayer.isPlaying()){
            pausePlayback();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch drops any pending hide and toggles the bars at once.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handler.removeMessages(101);
            handler.sendEmptyMessage(101);
        }
        return super.onTouchEvent(event);
    }
}
