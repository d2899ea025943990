/*
 * Shows a support image chosen by the app language and the shared droneType. The back button
 * closes the screen, and a run of rapid taps on the image opens the log list. The tap counter and
 * the last tap time are fields of this activity instance, so a recreated screen starts counting
 * again from zero.
 */
package com.valdelix.macrochip.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.flight.DroneApplication;
import app.ui.BaseActivity;

import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.macrochip.ruko.drone.R;

public class SupportActivity extends BaseActivity {

    /**
     * Set in onCreate before either listener is attached, so the click handlers can use it
     * directly.
     */
    private ImageView backgroundImage;
    private long lastClickTime = 0;
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(R.layout.activity_support);

        backgroundImage = findViewById(R.id.image_iv);

        // droneType 4 selects the s20r artwork; every other value uses the default image for
        // the language.
        if (AppUtils.isChinese()) {
            if (DroneApplication.droneType == 4) {
                backgroundImage.setBackgroundResource(R.drawable.img_support_s20r_zh);
            } else {
                backgroundImage.setBackgroundResource(R.drawable.img_support_zh);
            }
        } else {
            if (DroneApplication.droneType == 4) {
                backgroundImage.setBackgroundResource(R.drawable.img_support_s20r_en);
            } else {
                backgroundImage.setBackgroundResource(R.drawable.img_support_en);
            }
        }

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Eight quick taps on the image open the log list
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lastClickTime starts at 0, so the first tap always counts as a slow one.
                long clickTime = System.currentTimeMillis();
                long timeInterval = clickTime - lastClickTime;

                // A tap within 700 ms of the previous one adds one; a slower tap resets the count
                // to 0, not 1. Example: after a pause, taps at 0, 300 and 600 ms give counts 0, 1
                // and 2, so the count reaches 8 on the ninth quick tap in a row.
                if (timeInterval < 700) {
                    clickCount++;
                } else {
                    clickCount = 0;
                }
                lastClickTime = clickTime;

                if (clickCount >= 8) {
                    // The count is reset before the log list opens, so a further tap starts a new
                    // run instead of opening the list again at once.
                    clickCount = 0;
                    openActivity(LogListActivity.class);
                }
            }
        });
    }
}
