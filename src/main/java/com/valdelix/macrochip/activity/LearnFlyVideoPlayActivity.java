/*
 * Plays a video stored in the app's own resources, chosen by the caller through the intent, with
 * standard media controls and a back button that closes the screen.
 */
package com.valdelix.macrochip.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.ui.BaseActivity;

import com.valdelix.macrochip.ruko.drone.R;

public class LearnFlyVideoPlayActivity extends BaseActivity {
    @BindView(R.id.play_vv)
    VideoView playVv;

    /**
     * Taken from the RAW_RES_ID intent extra; 0 when the extra is absent.
     */
    private int videoResId;

    private void setupVideoPlayer() {
        MediaController mediaController = new MediaController(asContext());
        mediaController.setAnchorView(playVv);
        playVv.setMediaController(mediaController);
        String uri = "android.resource://" + getPackageName() + "/" + videoResId;
        playVv.setVideoURI(Uri.parse(uri));
        playVv.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(R.layout.activity_learn_fly_video_play);
        ButterKnife.bind(this);

        // Read before setupVideoPlayer, which builds the URI from this value.
        videoResId = getIntent().getIntExtra("RAW_RES_ID", 0);
        setupVideoPlayer();

        // The back button is looked up directly, not through a bound field.
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
