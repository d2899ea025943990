/*
 * Support menu screen: ButterKnife routes the back, teaching video, quick start and problems
 * buttons to onClick, which either finishes or opens the matching screen. onCreate fills in the
 * contact email from the shared droneType. The bind runs after setContentView, because the
 * generated binder looks up the button views in that layout.
 */
package com.valdelix.macrochip.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.flight.DroneApplication;
import app.ui.BaseActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valdelix.baselibrary.utils.VLog;
import com.valdelix.macrochip.ruko.drone.R;

public class SupportItemActivity extends BaseActivity {

    private TextView emailTv;

    /**
     * Called by the generated binder with the clicked view; the switch picks the action by view
     * id, and an id not listed does nothing.
     */
    @OnClick()
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.teach_btn:
                openActivity(TeachVideoActivity.class);
                break;
            case R.id.manual_btn:
                openActivity(QuickStartActivity.class);
                break;
            case R.id.problems_btn:
                openActivity(AppProblemsActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(R.layout.activity_support_item);

        // The binder constructor throws if any of the four button ids is missing from
        // activity_support_item.
        ButterKnife.bind(this);

        emailTv = findViewById(R.id.email_tv);


        VLog.logInfo(DroneApplication.droneType);
        // droneType 2 shows the GIM2 address, 3 shows no email, and any other value shows the
        // GIM address.
        if (DroneApplication.droneType == 2) {
            emailTv.setText(R.string.contact_f11_gim2_email);
        } else if (DroneApplication.droneType == 3) {
            // Setting null clears the view, so no address is shown for this type.
            emailTv.setText(null);
        } else {
            emailTv.setText(R.string.contact_f11_gim_email);
        }
    }
}
