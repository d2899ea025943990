/*
 * Lists three teaching videos. The back button closes the screen, and each of the three text rows
 * calls playVideo with its own index. playVideo hands the URL to an external viewer, or falls back
 * to the in-app WebVideoActivity when no app accepts it. Clicks reach onClick through the
 * ButterKnife binder, which is attached in onCreate after the layout is set.
 */
package com.valdelix.macrochip.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.ui.BaseActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valdelix.macrochip.ruko.drone.R;

public class TeachVideoActivity extends BaseActivity {

    /**
     * The order matters: rows text1 to text3 map to indices 0 to 2.
     */
    private static final String[] videoUrls = new String[]{
            "https://www.youtube.com/embed/16-Ml3D3Txg",
            "https://www.youtube.com/embed/Aj6_VQAr9EY",
            "https://www.youtube.com/embed/Dxhcw5Z8cwk",
    };

    /**
     * index must be 0 to 2, or the array access throws. The URL goes to whatever app handles
     * ACTION_VIEW; with no such app, it plays in WebVideoActivity.
     */
    public void playVideo(int index) {
        String url = videoUrls[index];

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri contentUrl = Uri.parse(url);
        intent.setData(contentUrl);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // VIDEO_URL is the extra key that WebVideoActivity reads in onCreate, so both sides
            // must use the same name.
            startActivity(new Intent(this, WebVideoActivity.class).putExtra("VIDEO_URL", url));
        }
    }

    @OnClick()
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.text1_tv:
                playVideo(0);
                break;
            case R.id.text2_tv:
                playVideo(1);
                break;
            case R.id.text3_tv:
                playVideo(2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(R.layout.activity_teach_video);

        // Attaches TeachVideoActivity_ViewBinding, which needs all four ids in
        // activity_teach_video.
        ButterKnife.bind(this);
    }
}
