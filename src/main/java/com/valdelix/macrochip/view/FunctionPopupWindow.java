/*
 * Builds a popup of flight and camera function buttons and reports taps by view id. The
 * constructor inflates the layout, has ButterKnife fill the button fields and route their clicks
 * to onClick, and wraps the view in a PopupWindow. onClick only forwards the id to
 * OnFunctionClickListener and closes the popup. The on/off flags change only when the caller calls
 * the matching setter, which also swaps the icon and disables buttons that conflict with that
 * mode. Because several setters enable or disable the same buttons, whichever setter runs last
 * decides their state.
 */
package com.valdelix.macrochip.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.flight.DroneApplication;

import com.sj.baselibrary.model.ProtocolEnum;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.macrochip.ruko.drone.R;

public class FunctionPopupWindow {

    /**
     * Button fields stay package-private and non-final so FunctionPopupWindow_ViewBinding can
     * assign them during ButterKnife.bind.
     */
    @BindView(R.id.track_btn)
    TextView trackBtn;

    @BindView(R.id.fly_line_btn)
    TextView flyLineBtn;

    @BindView(R.id.music_btn)
    TextView musicBtn;

    @BindView(R.id.vr_btn)
    TextView vrBtn;

    @BindView(R.id.follow_btn)
    TextView followBtn;

    @BindView(R.id.filter_btn)
    TextView filterBtn;

    @BindView(R.id.zoom_btn)
    TextView zoomBtn;

    @BindView(R.id.ptz_angle_btn)
    TextView ptzAngleBtn;

    @BindView(R.id.gesture_photo_btn)
    TextView gesturePhotoBtn;

    @BindView(R.id.gesture_video_btn)
    TextView gestureVideoBtn;
    @BindView(R.id.surround_btn)
    TextView surroundBtn;

    private final PopupWindow popupWindow;

    /**
     * Copies of what the caller last passed to the setters, read back through the is... getters;
     * clicks do not change them.
     */
    private boolean gesturePhotoOn = false;
    private boolean gestureVideoOn = false;
    private boolean trackOn = false;
    private boolean followOn = false;
    private boolean surroundOn = false;
    private OnFunctionClickListener functionListener;

    public FunctionPopupWindow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_function, null);
        // Must run before any button field is used, such as surroundBtn below, because the fields
        // are null until it runs.
        ButterKnife.bind(this, view);

        // The last argument makes the popup focusable, so it takes focus from the window beneath
        // while it is shown.
        popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // The protocol is read only once, here; a later change to DroneApplication.protocol does
        // not show or hide the surround button.
        surroundBtn.setVisibility(DroneApplication.protocol == ProtocolEnum.HACK_FLY?View.VISIBLE:View.GONE);
    }

    public void dismissPopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isSurroundOn() {
        return surroundOn;
    }
    public boolean isFollowOn() {
        return followOn;
    }
    public boolean isGesturePhotoOn() {
        return gesturePhotoOn;
    }


    public boolean isGestureVideoOn() {
        return gestureVideoOn;
    }

    public boolean isTrackOn() {
        return trackOn;
    }

    /**
     * Passing true disables track and follow through ViewUtils.setViewsEnabled; no visibility is
     * set here.
     */
    public void setTrackFollowHidden(boolean hidden) {
        ViewUtils.setViewsEnabled(!hidden, trackBtn, followBtn);
    }

    public void setFollowOn(boolean followOn) {
        this.followOn = followOn;
        if (followOn) {
            // The icon goes above the text: setCompoundDrawablesWithIntrinsicBounds takes left,
            // top, right and bottom, and 0 means no drawable on that side.
            followBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gps_follow_on, 0, 0);
            // Follow mode disables track, fly line and surround; turning it off enables all three
            // again, even one another setter had disabled, e.g. track after
            // setAdvancedHidden(true).
            ViewUtils.setViewsEnabled(false,trackBtn,flyLineBtn,surroundBtn);
        } else {
            followBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gps_follow_off, 0, 0);
            ViewUtils.setViewsEnabled(true,trackBtn,flyLineBtn,surroundBtn);
        }
    }

    public void setGesturePhotoOn(boolean gesturePhotoOn) {
        this.gesturePhotoOn = gesturePhotoOn;
        if (gesturePhotoOn) {
            gesturePhotoBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gesture_on, 0, 0);
            // Gesture photo and gesture video exclude each other: each one's setter disables the
            // other while it is on.
            ViewUtils.setViewsEnabled(false, gestureVideoBtn);
        } else {
            gesturePhotoBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gesture_off, 0, 0);
            ViewUtils.setViewsEnabled(true, gestureVideoBtn);
        }
    }

    public void setGestureVideoOn(boolean gestureVideoOn) {
        this.gestureVideoOn = gestureVideoOn;
        if (gestureVideoOn) {
            gestureVideoBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gesture_video_on, 0, 0);
            ViewUtils.setViewsEnabled(false, gesturePhotoBtn);
        } else {
            gestureVideoBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gesture_video_off, 0, 0);
            ViewUtils.setViewsEnabled(true, gesturePhotoBtn);
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    public void setFunctionListener(OnFunctionClickListener functionListener) {
        this.functionListener = functionListener;
    }

    /**
     * Only swaps the icon; unlike follow or track, no flag is kept for this mode.
     */
    public void setPtzAngleOn(boolean isOn) {
        ptzAngleBtn.setCompoundDrawablesWithIntrinsicBounds(0, isOn ? R.drawable.icon_ptz_angle_on : R.drawable.icon_ptz_angle_off, 0, 0);
    }

    /**
     * Passing true disables track, music, VR, both gesture buttons and zoom; fly line, follow,
     * filter, PTZ angle and surround are left as they are.
     */
    public void setAdvancedHidden(boolean hidden) {
        ViewUtils.setViewsEnabled(!hidden, trackBtn, musicBtn, vrBtn, gesturePhotoBtn, gestureVideoBtn, zoomBtn);
    }

    public void setSurroundOn(boolean surroundOn){
        this.surroundOn = surroundOn;
        // Unlike follow and track, surround changes only its own icon and disables no other
        // button.
        surroundBtn.setCompoundDrawablesWithIntrinsicBounds(0, surroundOn? R.drawable.ic_function_around_on : R.drawable.ic_function_around_off, 0, 0);
    }

    /**
     * FunctionPopupWindow_ViewBinding sets this as the click handler of all eleven buttons.
     */
    @OnClick
    void onClick(View view) {
        // Each case passes its own id, so the listener can switch on the same R.id values; a view
        // whose id has no case still closes the popup.
        switch (view.getId()) {
            case R.id.track_btn:
                if (functionListener != null) functionListener.onFunctionClick(R.id.track_btn);
                break;
            case R.id.fly_line_btn:
                if (functionListener != null) functionListener.onFunctionClick(R.id.fly_line_btn);
                break;
            case R.id.music_btn:
                if (functionListener != null) functionListener.onFunctionClick(R.id.music_btn);
                break;
            case R.id.vr_btn:
                if (functionListener != null) functionListener.onFunctionClick(R.id.vr_btn);
                break;
            case R.id.follow_btn:
                if (functionListener != null) functionListener.onFunctionClick(R.id.follow_btn);
                break;
            case R.id.filter_btn:
                if (functionListener != null) functionListener.onFunctionClick(R.id.filter_btn);
                break;
            case R.id.zoom_btn:
                if (functionListener != null) functionListener.onFunctionClick(R.id.zoom_btn);
                break;
            case R.id.ptz_angle_btn:
                if (functionListener != null) functionListener.onFunctionClick(R.id.ptz_angle_btn);
                break;
            case R.id.gesture_photo_btn:
                if (functionListener != null) functionListener.onFunctionClick(R.id.gesture_photo_btn);
                break;
            case R.id.gesture_video_btn:
                if (functionListener != null) functionListener.onFunctionClick(R.id.gesture_video_btn);
                break;
            case R.id.surround_btn:
                if (functionListener != null) functionListener.onFunctionClick(R.id.surround_btn);
                break;

        }
        // Closes the popup on every click, whether or not a listener is set.
        dismissPopup();
    }

    public void setTrackOn(boolean trackOn) {
        this.trackOn = trackOn;
        if (trackOn) {
            trackBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_track_on, 0, 0);
            // Track mode disables follow and fly line but, unlike follow mode, leaves surround
            // enabled.
            ViewUtils.setViewsEnabled(false,followBtn,flyLineBtn);
        } else {
            trackBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_track_off, 0, 0);
            ViewUtils.setViewsEnabled(true,followBtn,flyLineBtn);
        }
    }

    public void setVrOn(boolean vrOn) {
        vrBtn.setCompoundDrawablesWithIntrinsicBounds(0, vrOn ? R.drawable.ic_vr_on : R.drawable.ic_vr_off, 0, 0);
    }

    /**
     * The x offset equal to the anchor's width puts the popup's left edge level with the anchor's
     * right edge, and the y offset of -120dp lifts it from its usual place just below the anchor;
     * e.g. a 48px anchor shifts the popup 48px right.
     */
    public void showAt(View anchor) {
        popupWindow.showAsDropDown(anchor, anchor.getWidth(), -ViewUtils.dpToPx(anchor.getContext(), 120)
                , 0);
    }

    /**
     * Receives the R.id of the tapped button.
     */
    public interface OnFunctionClickListener {
        void onFunctionClick(int id);
    }
}
