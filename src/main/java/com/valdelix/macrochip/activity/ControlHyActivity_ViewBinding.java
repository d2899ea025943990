/*
 * Connects ControlHyActivity's view fields and clicks to its layout in the constructor, with the
 * same ids, view classes and listener wiring as the ControlActivity binding. Every id is searched
 * for in the given root view. Ids with a field are cast to the declared class and assigned. Ids
 * with a handler receive a debouncing listener that calls the activity's one onClick with the
 * clicked view. Handler-only ids are kept just in this object's private fields. Binding stops with
 * an exception at the first missing id or mismatched class, leaving later fields unset.
 */
package com.valdelix.macrochip.activity;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sj.baselibrary.view.VerticalSeekBar;
import com.sj.baselibrary.view.VoltageSeekBar;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.ruko.drone.R;

public class ControlHyActivity_ViewBinding implements Unbinder {

    @Override
    public void unbind() {

    }

    /**
     * The target parameter is final so the anonymous listeners can capture it; the activity's
     * fields must be visible within the package for these direct assignments.
     */
    public ControlHyActivity_ViewBinding(final ControlHyActivity target, View source) {
        // A single local is reused for each id that is both cast and given a listener, or only
        // given a listener.
        View view;
        // The text passed here appears in the exception raised when the id is missing, naming the
        // field and the handler.
        view = Utils.findRequiredView(source, R.id.camera_shut, "field 'cameraShut' and method 'onClick'");
        // The cast throws when the found view is not a CustomButton or subclass, so the layout and
        // the field type must agree.
        target.cameraShut = Utils.castView(view, R.id.camera_shut, "field 'cameraShut'", CustomButton.class);
        // Stored here in addition to the activity's own field.
        cameraShutView = view;
        // The debouncing listener skips clicks arriving before its reset is posted back on the
        // main thread, so rapid taps produce one onClick call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked view is passed through unchanged; onClick must tell the buttons
                // apart by the view or its id.
                target.onClick(v);
            }
        });
        // album_btn and audio_btn follow the same four steps as camera_shut: find, cast, store,
        // listen.
        view = Utils.findRequiredView(source, R.id.album_btn, "field 'albumBtn' and method 'onClick'");
        target.albumBtn = Utils.castView(view, R.id.album_btn, "field 'albumBtn'", CustomButton.class);
        albumBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.audio_btn, "field 'audioBtn' and method 'onClick'");
        target.audioBtn = Utils.castView(view, R.id.audio_btn, "field 'audioBtn'", CustomButton.class);
        audioBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Field-only status views are typed in one findRequiredViewAsType call and get no
        // listener.
        target.remoteControlVIv = Utils.findRequiredViewAsType(source, R.id.remote_control_iv, "field 'remoteControlVIv'", ImageView.class);
        target.remoteControlTv = Utils.findRequiredViewAsType(source, R.id.remote_control_tv, "field 'remoteControlTv'", TextView.class);
        target.gpsStatusIv = Utils.findRequiredViewAsType(source, R.id.gps_status_iv, "field 'gpsStatusIv'", ImageView.class);
        target.planeVoltageIv = Utils.findRequiredViewAsType(source, R.id.plane_voltage_iv, "field 'planeVoltageIv'", ImageView.class);
        target.planeVoltageTv = Utils.findRequiredViewAsType(source, R.id.plane_voltage_tv, "field 'planeVoltageTv'", TextView.class);
        target.planeAlertTv = Utils.findRequiredViewAsType(source, R.id.plane_alert_tv, "field 'planeAlertTv'", TextView.class);
        // back_btn has no handler of its own; its clicks also go to the shared onClick.
        view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'onClick'");
        target.backBtn = Utils.castView(view, R.id.back_btn, "field 'backBtn'", CustomButton.class);
        backBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.more, "field 'more' and method 'onClick'");
        // more is an ImageView; the listener set below makes it clickable even though it is not a
        // button.
        target.more = Utils.castView(view, R.id.more, "field 'more'", ImageView.class);
        moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // top_layout is bound as a RelativeLayout and must be one, or a subclass, in the layout.
        target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.go_home_btn, "field 'goHomeBtn' and method 'onClick'");
        target.goHomeBtn = Utils.castView(view, R.id.go_home_btn, "field 'goHomeBtn'", CustomButton.class);
        goHomeBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.function_btn, "field 'functionBtn' and method 'onClick'");
        target.functionBtn = Utils.castView(view, R.id.function_btn, "field 'functionBtn'", CustomButton.class);
        functionBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The telemetry text views from here are field-only; their text is set elsewhere.
        target.leftLayout = Utils.findRequiredViewAsType(source, R.id.left_layout, "field 'leftLayout'", LinearLayout.class);
        target.heightTv = Utils.findRequiredViewAsType(source, R.id.height_tv, "field 'heightTv'", TextView.class);
        target.distanceTv = Utils.findRequiredViewAsType(source, R.id.distance_tv, "field 'distanceTv'", TextView.class);
        target.horizontalSpeedTv = Utils.findRequiredViewAsType(source, R.id.horizontal_speed_tv, "field 'horizontalSpeedTv'", TextView.class);
        target.verticalSpeedTv = Utils.findRequiredViewAsType(source, R.id.vertical_speed_tv, "field 'verticalSpeedTv'", TextView.class);
        // Only the field is bound; nothing here starts the chronometer.
        target.videoTimeChronometer = Utils.findRequiredViewAsType(source, R.id.video_time_chronometer, "field 'videoTimeChronometer'", Chronometer.class);
        view = Utils.findRequiredView(source, R.id.windows_btn, "field 'windowsBtn' and method 'onClick'");
        // windows_btn is an ImageButton rather than a CustomButton, so the cast class differs from
        // the neighbouring buttons.
        target.windowsBtn = Utils.castView(view, R.id.windows_btn, "field 'windowsBtn'", ImageButton.class);
        windowsBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // sd_stream_layout gets a field but no listener; the clickable id is sd_stream_tv below.
        target.sdStreamLayout = Utils.findRequiredViewAsType(source, R.id.sd_stream_layout, "field 'sdStreamLayout'", LinearLayout.class);
        target.voltageSeekBar = Utils.findRequiredViewAsType(source, R.id.voltage_seek_bar, "field 'voltageSeekBar'", VoltageSeekBar.class);
        // ptz_btn is field-only here, while ptz_up_btn and ptz_down_btn are handler-only.
        target.ptzBtn = Utils.findRequiredViewAsType(source, R.id.ptz_btn, "field 'ptzBtn'", CustomButton.class);
        view = Utils.findRequiredView(source, R.id.show_angle_btn, "field 'showAngleBtn' and method 'onClick'");
        target.showAngleBtn = Utils.castView(view, R.id.show_angle_btn, "field 'showAngleBtn'", ImageButton.class);
        showAngleBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.distanceUnitTv = Utils.findRequiredViewAsType(source, R.id.distance_unit_tv, "field 'distanceUnitTv'", TextView.class);
        target.heightUnitTv = Utils.findRequiredViewAsType(source, R.id.height_unit_tv, "field 'heightUnitTv'", TextView.class);
        target.horizontalSpeedUnitTv = Utils.findRequiredViewAsType(source, R.id.horizontal_speed_unit_tv, "field 'horizontalSpeedUnitTv'", TextView.class);
        target.verticalSpeedUnitTv = Utils.findRequiredViewAsType(source, R.id.vertical_speed_unit_tv, "field 'verticalSpeedUnitTv'", TextView.class);
        // The gimbal seek bar is typed as VerticalSeekBar from the separate widget library.
        target.ptzSeekBar = Utils.findRequiredViewAsType(source, R.id.ptz_seek_bar, "field 'ptzSeekBar'", VerticalSeekBar.class);
        target.ptzLayout = Utils.findRequiredViewAsType(source, R.id.ptz_layout, "field 'ptzLayout'", LinearLayout.class);
        // This and the next four ids have no activity field: the description names only the
        // method, and no cast is needed.
        view = Utils.findRequiredView(source, R.id.shut_btn, "method 'onClick'");
        // Only this binding keeps a reference to the view.
        shutBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.to_fly_btn, "method 'onClick'");
        toFlyBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // sd_stream_tv forwards its clicks to onClick like the buttons do.
        view = Utils.findRequiredView(source, R.id.sd_stream_tv, "method 'onClick'");
        sdStreamTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // ptz_up_btn and ptz_down_btn both go to the same onClick, which separates them by view.
        view = Utils.findRequiredView(source, R.id.ptz_up_btn, "method 'onClick'");
        ptzUpBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ptz_down_btn, "method 'onClick'");
        ptzDownBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * One field per view that got a listener in the constructor, fourteen in all; nine of the
     * views are also reachable through activity fields.
     */
    private View cameraShutView;
    private View albumBtnView;
    private View audioBtnView;
    private View backBtnView;
    private View moreView;
    private View goHomeBtnView;
    private View functionBtnView;
    private View windowsBtnView;
    private View showAngleBtnView;
    /**
     * The last five fields are the only references to the handler-only views.
     */
    private View shutBtnView;
    private View toFlyBtnView;
    private View sdStreamTvView;
    private View ptzUpBtnView;
    private View ptzDownBtnView;

}
