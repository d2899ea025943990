/*
 * Connects FunctionPopupWindow to its inflated layout in the form of a ButterKnife generated
 * binding, which ButterKnife.bind finds by the _ViewBinding name suffix. The constructor looks up
 * each of eleven buttons by id, casts it to TextView, stores it in the matching field of the
 * target and sets a debouncing click listener that calls the target's onClick with the clicked
 * view. Every lookup runs inside the constructor, so a layout lacking any of these ids makes
 * binding fail before FunctionPopupWindow reads a field.
 */
package com.valdelix.macrochip.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.macrochip.ruko.drone.R;

public class FunctionPopupWindow_ViewBinding implements Unbinder {
    /**
     * Each click-wired view is kept here as well as in the target's own field.
     */
    private View trackBtnView;

    private View flyLineBtnView;

    private View musicBtnView;

    private View vrBtnView;

    private View followBtnView;

    private View filterBtnView;

    private View zoomBtnView;

    private View ptzAngleBtnView;

    private View gesturePhotoBtnView;

    private View gestureVideoBtnView;
    private View surroundBtnView;

    /**
     * Writes the target's fields directly, which is why FunctionPopupWindow leaves them
     * package-private.
     */
    public FunctionPopupWindow_ViewBinding(FunctionPopupWindow target, View source) {
        View view;
        // findRequiredView throws if the id is absent from source; the text names the field and
        // method only for that error message.
        view = Utils.findRequiredView(source, R.id.track_btn, "field 'trackBtn' and method 'onClick'");
        // castView checks that the view is a TextView and throws with the given description if it
        // is not.
        target.trackBtn = Utils.castView(view, R.id.track_btn, "field 'trackBtn'", TextView.class);
        trackBtnView = view;
        // DebouncingOnClickListener ignores clicks that arrive before its posted reset runs on the
        // main thread, so a fast double tap reaches onClick once; all eleven listeners pass the
        // clicked view, and onClick switches on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.fly_line_btn, "field 'flyLineBtn' and method 'onClick'");
        target.flyLineBtn = Utils.castView(view, R.id.fly_line_btn, "field 'flyLineBtn'", TextView.class);
        flyLineBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.music_btn, "field 'musicBtn' and method 'onClick'");
        target.musicBtn = Utils.castView(view, R.id.music_btn, "field 'musicBtn'", TextView.class);
        musicBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.vr_btn, "field 'vrBtn' and method 'onClick'");
        target.vrBtn = Utils.castView(view, R.id.vr_btn, "field 'vrBtn'", TextView.class);
        vrBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // Follow is wired the same way; its enabled state is later driven by the target's
        // setFollowOn and setTrackOn.
        view = Utils.findRequiredView(source, R.id.follow_btn, "field 'followBtn' and method 'onClick'");
        target.followBtn = Utils.castView(view, R.id.follow_btn, "field 'followBtn'", TextView.class);
        followBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.filter_btn, "field 'filterBtn' and method 'onClick'");
        target.filterBtn = Utils.castView(view, R.id.filter_btn, "field 'filterBtn'", TextView.class);
        filterBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.zoom_btn, "field 'zoomBtn' and method 'onClick'");
        target.zoomBtn = Utils.castView(view, R.id.zoom_btn, "field 'zoomBtn'", TextView.class);
        zoomBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });

        // PTZ angle reaches onClick like the others; its icon is set separately through
        // setPtzAngleOn.
        view = Utils.findRequiredView(source, R.id.ptz_angle_btn, "field 'ptzAngleBtn' and method 'onClick'");
        target.ptzAngleBtn = Utils.castView(view, R.id.ptz_angle_btn, "field 'ptzAngleBtn'", TextView.class);
        ptzAngleBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });

        // The gesture photo and gesture video buttons bound here and next are the pair the target
        // disables against each other.
        view = Utils.findRequiredView(source, R.id.gesture_photo_btn, "field 'gesturePhotoBtn' and method 'onClick'");
        target.gesturePhotoBtn = Utils.castView(view, R.id.gesture_photo_btn, "field 'gesturePhotoBtn'", TextView.class);
        gesturePhotoBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });

        view = Utils.findRequiredView(source, R.id.gesture_video_btn, "field 'gestureVideoBtn' and method 'onClick'");
        target.gestureVideoBtn = Utils.castView(view, R.id.gesture_video_btn, "field 'gestureVideoBtn'", TextView.class);
        gestureVideoBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });

        // Bound and wired even when the target then sets surroundBtn to GONE; a GONE view receives
        // no touches, so onClick never sees this id in that case.
        view = Utils.findRequiredView(source, R.id.surround_btn, "field 'surroundBtn' and method 'onClick'");
        target.surroundBtn = Utils.castView(view, R.id.surround_btn, "field 'surroundBtn'", TextView.class);
        surroundBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    /**
     * The body is empty, so the fields and listeners set in the constructor stay in place.
     */
    @Override
    public void unbind() {
    }
}
