/*
 * Plays the video at the VIDEO_URL extra full-screen in a VideoView with the platform
 * MediaController, keeping the screen on. createIntent builds the launch Intent, initPlayer wires
 * up the controller and starts playback, and the activity finishes on the back button or when
 * playback completes.
 */
package com.bravetra.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import album.core.IdRes;
import album.core.LayoutIds;

/**
 *  流媒体视频播放页
 */
public class VideoPlayActivity extends BaseActivity {

    private VideoView videoView;
    private ImageButton backButton;
    private MediaController mediaController;

    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutIds.activity_video_play);

        // Read before initPlayer, which parses it into the Uri to play.
        videoUrl = getIntent().getStringExtra("VIDEO_URL");

        initPlayer();

        initListeners();
    }

    private void initPlayer() {

        videoView = this.findViewById(IdRes.video_view);
        backButton = this.findViewById(IdRes.btn_back);

        // 播放控制栏
        mediaController = new MediaController(this);
        // Anchoring to the VideoView places the control bar over the video.
        mediaController.setAnchorView(videoView);
        // 设置控制栏
        videoView.setMediaController(mediaController);

        // 播放在线视频
        videoView.setVideoURI(Uri.parse(videoUrl));

        // 播放
        videoView.start();
    }

    private void initListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Closing on completion returns the user to the previous screen as soon as the
                // video ends.
                finish();
            }
        });

    }


    /**
     * Returns the Intent without starting it, so the caller decides how to launch.
     */
    public static Intent createIntent(Context context, String url) {

        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("VIDEO_URL", url);
        return intent;
    }

}
