/*
 * Connects ControlActivity's view fields and click handling to its layout, all inside the
 * constructor. Each id is looked up in the given root view. Ids backed by a field are assigned to
 * it after a type check, and clickable ids get a debouncing listener that forwards the clicked
 * view to the activity's single onClick. Nine ids are both field and handler, several are
 * field-only, and five are handler-only and kept only in this object's private fields. A missing
 * id or a wrong view class stops binding with an exception at that point.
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

public class ControlActivity_ViewBinding implements Unbinder {

    @Override
    public void unbind() {

    }

    /**
     * The target is final because the anonymous listeners capture it; lookups run top to bottom,
     * so fields before a failing id are already set when the exception is thrown.
     */
    public ControlActivity_ViewBinding(final ControlActivity target, View source) {
        // One scratch reference is reused for every id that needs a cast plus a listener, or only
        // a listener.
        View view;
        // The description string goes into the error message if the id is absent, naming both the
        // field and the handler tied to it.
        view = Utils.findRequiredView(source, R.id.camera_shut, "field 'cameraShut' and method 'onClick'");
        // castView checks that the found view is a CustomButton or subclass; any other class
        // throws instead of assigning a wrong type.
        target.cameraShut = Utils.castView(view, R.id.camera_shut, "field 'cameraShut'", CustomButton.class);
        // Keeps this view in the binding as well as in the activity field.
        cameraShutView = view;
        // DebouncingOnClickListener ignores further clicks until its reset runs on the main
        // thread, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every listener forwards to the same onClick with the clicked view, so that
                // method has to tell buttons apart by the view or its id.
                target.onClick(v);
            }
        });
        // album_btn and audio_btn repeat the find, cast, store and listen steps used for
        // camera_shut.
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
        // Views bound only as fields get no listener; findRequiredViewAsType does the lookup and
        // the type check in one call.
        target.remoteControlVIv = Utils.findRequiredViewAsType(source, R.id.remote_control_iv, "field 'remoteControlVIv'", ImageView.class);
        target.remoteControlTv = Utils.findRequiredViewAsType(source, R.id.remote_control_tv, "field 'remoteControlTv'", TextView.class);
        target.gpsStatusIv = Utils.findRequiredViewAsType(source, R.id.gps_status_iv, "field 'gpsStatusIv'", ImageView.class);
        target.planeVoltageIv = Utils.findRequiredViewAsType(source, R.id.plane_voltage_iv, "field 'planeVoltageIv'", ImageView.class);
        target.planeVoltageTv = Utils.findRequiredViewAsType(source, R.id.plane_voltage_tv, "field 'planeVoltageTv'", TextView.class);
        target.planeAlertTv = Utils.findRequiredViewAsType(source, R.id.plane_alert_tv, "field 'planeAlertTv'", TextView.class);
        // back_btn is routed through the shared onClick like every other clickable id here.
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
        // more is an ImageView, not a button; setting the listener below also makes it clickable.
        target.more = Utils.castView(view, R.id.more, "field 'more'", ImageView.class);
        moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Containers are bound as plain fields, and the class named here has to match the element
        // in the layout.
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
        target.leftLayout = Utils.findRequiredViewAsType(source, R.id.left_layout, "field 'leftLayout'", LinearLayout.class);
        target.heightTv = Utils.findRequiredViewAsType(source, R.id.height_tv, "field 'heightTv'", TextView.class);
        target.distanceTv = Utils.findRequiredViewAsType(source, R.id.distance_tv, "field 'distanceTv'", TextView.class);
        target.horizontalSpeedTv = Utils.findRequiredViewAsType(source, R.id.horizontal_speed_tv, "field 'horizontalSpeedTv'", TextView.class);
        target.verticalSpeedTv = Utils.findRequiredViewAsType(source, R.id.vertical_speed_tv, "field 'verticalSpeedTv'", TextView.class);
        // The chronometer is only bound here; nothing in this class starts or stops it.
        target.videoTimeChronometer = Utils.findRequiredViewAsType(source, R.id.video_time_chronometer, "field 'videoTimeChronometer'", Chronometer.class);
        view = Utils.findRequiredView(source, R.id.windows_btn, "field 'windowsBtn' and method 'onClick'");
        // windows_btn is cast to ImageButton, unlike the CustomButton ids, so the layout element
        // must be that class or a subclass.
        target.windowsBtn = Utils.castView(view, R.id.windows_btn, "field 'windowsBtn'", ImageButton.class);
        windowsBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // sd_stream_layout is a field only, while sd_stream_tv further down gets only a click
        // handler.
        target.sdStreamLayout = Utils.findRequiredViewAsType(source, R.id.sd_stream_layout, "field 'sdStreamLayout'", LinearLayout.class);
        target.voltageSeekBar = Utils.findRequiredViewAsType(source, R.id.voltage_seek_bar, "field 'voltageSeekBar'", VoltageSeekBar.class);
        // ptz_btn is bound without a listener, unlike ptz_up_btn and ptz_down_btn.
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
        // The seek bars come from a separate widget library, and each found view must be the
        // declared class or a subclass.
        target.ptzSeekBar = Utils.findRequiredViewAsType(source, R.id.ptz_seek_bar, "field 'ptzSeekBar'", VerticalSeekBar.class);
        target.ptzLayout = Utils.findRequiredViewAsType(source, R.id.ptz_layout, "field 'ptzLayout'", LinearLayout.class);
        // From here on, the ids have a handler but no activity field, so the description names
        // only the method and no cast is done.
        view = Utils.findRequiredView(source, R.id.shut_btn, "method 'onClick'");
        // This private field is the only reference kept to the view.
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
        // sd_stream_tv is a clickable view whose clicks reach onClick like the buttons.
        view = Utils.findRequiredView(source, R.id.sd_stream_tv, "method 'onClick'");
        sdStreamTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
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
     * Each field holds a view given a listener in the constructor, one per clickable id, fourteen
     * in all.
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
     * These last five hold the handler-only ids, which the activity cannot reach through a field.
     */
    private View shutBtnView;
    private View toFlyBtnView;
    private View sdStreamTvView;
    private View ptzUpBtnView;
    private View ptzDownBtnView;

}
