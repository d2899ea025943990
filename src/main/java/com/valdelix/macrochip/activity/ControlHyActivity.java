/*
 * Runs the live flight screen for a drone that speaks a hybrid control protocol. It turns each
 * telemetry frame into readouts, alert text, voice hints and calibration dialogs, and turns taps
 * into control commands. Frames arrive through onFrameData, where case 3003 reads planeHyInfo and
 * sj9CInfo and rewrites mode flags such as returningHome, surroundMode and pointFlying, which the
 * click handlers then check. Most commands set a flag on the HybridControlSender in controlThread,
 * clear it one second later through messageHandler and then queue message 5011. Circle-flight and
 * waypoint packets are built by hand as 16-byte frames with an XOR checksum and sent through
 * MyApplication.sendPacket.
 */
package com.valdelix.macrochip.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.control.HybridControlSender;
import app.control.StreamPlayer;
import app.control.YuvFrameProcessor;
import app.drone.alerts.AppSettings;
import app.drone.alerts.GimbalSmoother;
import app.drone.alerts.PlaneLocationStore;
import app.drone.alerts.SoundPlayer;
import app.drone.alerts.StatusPoller;
import app.drone.alerts.UnitConverter;
import app.flight.DroneApplication;
import app.flight.FlightMapActivity;
import app.flight.TelemetryActivity;
import app.flight.settings.FlightLimitFragment;
import app.lifecycle.RecordStateListener;
import app.lifecycle.ToggleListener;
import app.media.core.render.filter.type.FilterType;
import app.media.photo.CenterMode;
import app.player.RecordManager;
import app.ui.AppContext;

import com.bravetra.activity.MediaActivity;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.view.DistanceTipDialog;
import com.sj.baselibrary.view.DroneAngleView;
import com.sj.baselibrary.view.FilterPopup;
import com.sj.baselibrary.view.FlyMapView;
import com.sj.baselibrary.view.LoadingDialog;
import com.sj.baselibrary.view.PhotoAnimView;
import com.sj.baselibrary.view.ScalePopup;
import com.sj.baselibrary.view.SlideUnlockDialog;
import com.sj.baselibrary.view.StatusImageDialog;
import com.sj.baselibrary.view.TabsFragment;
import com.sj.baselibrary.view.VerticalSeekBar;
import com.sj.baselibrary.view.VoltageSeekBar;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.LocationHelper;
import com.valdelix.baselibrary.utils.VLog;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.app.MyApplication;
import com.valdelix.macrochip.mode.LGCycleBean;
import com.valdelix.macrochip.mode.LGFlyLineBean;
import com.valdelix.macrochip.ruko.drone.R;
import com.valdelix.macrochip.sdk.LGDataUtils;
import com.valdelix.macrochip.view.FunctionPopupWindow;
import com.valdelix.macrochip.view.SurroundDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Locale;

/**
 * Hybrid flight control activity.
 */
public class ControlHyActivity extends TelemetryActivity {

    //region 控件
    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.camera_shut)
    CustomButton cameraShut;
    @BindView(R.id.function_btn)
    CustomButton functionBtn;
    @BindView(R.id.album_btn)
    CustomButton albumBtn;
    @BindView(R.id.audio_btn)
    CustomButton audioBtn;
    @BindView(R.id.go_home_btn)
    CustomButton goHomeBtn;
    /**
     * Its tag holds the layout mode as an Integer: 0 shows the camera full-screen with a small
     * map, and 1 shows the map full-screen with a small camera. initViews sets it to 0 before any
     * handler unboxes it.
     */
    @BindView(R.id.windows_btn)
    ImageButton windowsBtn;
    @BindView(R.id.more)
    ImageView more;
    @BindView(R.id.distance_tv)
    TextView distanceTv;
    @BindView(R.id.distance_unit_tv)
    TextView distanceUnitTv;
    @BindView(R.id.height_tv)
    TextView heightTv;
    @BindView(R.id.height_unit_tv)
    TextView heightUnitTv;
    @BindView(R.id.horizontal_speed_unit_tv)
    TextView horizontalSpeedUnitTv;
    @BindView(R.id.vertical_speed_unit_tv)
    TextView verticalSpeedUnitTv;
    @BindView(R.id.horizontal_speed_tv)
    TextView horizontalSpeedTv;
    @BindView(R.id.vertical_speed_tv)
    TextView verticalSpeedTv;
    @BindView(R.id.voltage_seek_bar)
    VoltageSeekBar voltageSeekBar;
    @BindView(R.id.plane_alert_tv)
    TextView planeAlertTv;
    @BindView(R.id.plane_voltage_iv)
    ImageView planeVoltageIv;
    @BindView(R.id.plane_voltage_tv)
    TextView planeVoltageTv;
    @BindView(R.id.remote_control_vi)
    ImageView remoteControlVIv;
    @BindView(R.id.remote_control_tv)
    TextView remoteControlTv;
    @BindView(R.id.video_time_chronometer)
    Chronometer videoTimeChronometer;
    @BindView(R.id.gps_status_iv)
    ImageView gpsStatusIv;
    @BindView(R.id.sd_stream_layout)
    LinearLayout sdStreamLayout;
    @BindView(R.id.show_angle_btn)
    ImageButton showAngleBtn;
    @BindView(R.id.top_layout)
    RelativeLayout topLayout;
    /**
     * Each tap moves ptzSeekBar by 5 toward its maximum and sends the new value with
     * DroneApplication.setPtzAngle.
     */
    @BindView(R.id.ptz_down_btn)
    CustomButton ptzBtn;
    /**
     * Its progress is the gimbal angle. Taps step it by 5, and a 4040 frame sets it straight from
     * the frame's first byte.
     */
    @BindView(R.id.ptz_seek_bar)
    VerticalSeekBar ptzSeekBar;
    @BindView(R.id.ptz_layout)
    LinearLayout ptzLayout;
    @BindView(R.id.left_layout)
    LinearLayout leftLayout;
    //endregion

    private FilterPopup filterMenu;
    /**
     * Created in onCreate before initListeners, which registers listeners on it at once, so it
     * must exist before that call. It also keeps the on/off state of each function, which
     * refreshFunctionIcon reads back.
     */
    private FunctionPopupWindow functionPopupWindow;

    /**
     * Starts at -1 so the first telemetry frame always counts as a mode change and refreshes the
     * function icon. It is updated only after every comparison in the frame, so during the frame
     * it holds the previous FlyMode.
     */
    private int prevFlyMode = -1;
    /**
     * The -1 start means the "calibration just finished" alert can't fire on the first frame,
     * because it needs the previous value to be exactly 0.
     */
    private int prevInsCalib = -1;
    /**
     * Same -1 start as prevInsCalib, so the compass-calibration success alert needs a real 0 to 1
     * transition seen across two frames.
     */
    private int prevMagZCalib = -1;
    /**
     * Chosen anew on each 3003 frame by a chain of overriding assignments. While alertAllowed is
     * false it can keep the value from the previous frame.
     */
    private int alertStringRes;
    /**
     * The alert text is set and spoken only when alertStringRes differs from this value. It starts
     * at 0, so the first frame with any resource chosen counts as a change.
     */
    private int prevAlertStringRes;
    /**
     * Starts at -1, so the cancelled-landing alert needs AutoLand to have been exactly 1 on the
     * previous frame.
     */
    private int prevAutoLand = -1;
    /**
     * Written only while LowBat is non-zero, so it keeps its last non-zero value through frames
     * where LowBat is 0. The forced-descent toast fires when LowBat becomes 3 from any other
     * stored value.
     */
    private int prevLowBat;
    /**
     * Holds the previous ZoomInOut. Zoom steps only on a change away from 0, so a held button
     * zooms once rather than on every frame.
     */
    private int prevZoomInOut;
    /**
     * Starts at -1 so the first frame's IndoorMode of 0 or 1 counts as a change and lets the mode
     * hint be spoken.
     */
    private int prevIndoorMode = -1;

    /**
     * Each of these three timestamps throttles its own log line to at most one per 1000 ms of
     * wall-clock time.
     */
    private long lastPointLogTime;
    private long lastStatusLogTime;
    private long lastFlightLogTime;
    /**
     * prevPhoto and prevVideoOn let the remote's photo and video switches be acted on only when
     * their value changes, not on every frame.
     */
    private int prevPhoto;
    private int prevVideoOn;
    /**
     * 101 is above any percentage, so the first reading after start or disconnect is always shown.
     * After that the value only moves down: 101 then 80 shows 80, and a later 85 is ignored
     * because 80 > 85 is false.
     */
    private int batteryPercent = 101;
    /**
     * Same one-way rule as batteryPercent for the remote's battery. It goes back to 101 on
     * disconnect or when RcFastMode reports 3.
     */
    private int remoteVol = 101;

    /**
     * Copied from each frame only so the flight log line can include the satellite count.
     */
    private int gpsNum;
    /**
     * False until refreshUnitSettings reads the settings. While false, no alert text is set,
     * spoken or logged.
     */
    private boolean alertEnabled = false;
    private boolean voiceHintEnabled = true;

    /**
     * insCalibDialog is created lazily and reused across frames. magNeedCalDialog is set to null
     * whenever its condition clears, so the next occurrence gets a new dialog.
     */
    private StatusImageDialog insCalibDialog;
    private LoadingDialog magNeedCalDialog;

    /**
     * These three flags mirror FlyMode 3, 2 and 4 and are rewritten on every 3003 frame. The
     * flight-mode switch reads them before they are updated, so there they still describe the
     * previous frame.
     */
    private boolean surroundMode = false;
    private boolean followMode = false;
    private boolean pointFlying = false;

    /**
     * Set from LowBat on every frame. While true, starting surround or follow is refused with a
     * toast.
     */
    private boolean lowPower = false;
    /**
     * Cleared whenever a new alert is shown and set again by message 5034 five seconds later.
     * While false, the GPS or attitude mode text is not reapplied, so a short alert isn't replaced
     * at once by the mode text.
     */
    private boolean alertAllowed = true;

    // ─────────── Button Listeners ───────────

    private void initListeners() {
        // Routes the map's send-point button into onClick, where the send_point_btn case handles
        // it like the activity's own buttons.
        flyMapView.setOnSendPointClickListener(v -> onClick(v));

        functionPopupWindow.setFunctionListener(new FunctionPopupWindow.OnFunctionClickListener() {
            @Override
            public void onFunctionClick(int id) {
                // Most cases check the link first and return with a toast when it is down. The
                // return leaves onFunctionClick and does nothing else.
                switch (id) {
                    case R.id.fly_line_btn:
                        // If the camera is full-screen (tag not 1), the views are swapped the same
                        // way as the windows button does in mode 1, so the line can be drawn on a
                        // full-screen map.
                        if ((int) windowsBtn.getTag() != 1) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) flyMapView.getLayoutParams();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.leftMargin = 0;
                            params.bottomMargin = 0;
                            flyMapView.setLayoutParams(params);
                            FrameLayout.LayoutParams smallParams = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
                            smallParams.gravity = Gravity.BOTTOM;
                            // The small view is 142 by 80 dp, pinned to the bottom with 13 dp left
                            // and bottom margins. The windows button uses the same values, so the
                            // two layouts match.
                            smallParams.width = ViewUtils.dpToPx(asContext(), 142.0F);
                            smallParams.height = ViewUtils.dpToPx(asContext(), 80.0F);
                            smallParams.leftMargin = ViewUtils.dpToPx(asContext(), 13.0F);
                            smallParams.bottomMargin = ViewUtils.dpToPx(asContext(), 13.0F);
                            cameraView.setLayoutParams(smallParams);
                            flyMapView.setFullScreen(true);
                            // Each bringToFront moves that child to the end of rootLayout's child
                            // list. Moving index 3 and then index 0 four times reorders the stack,
                            // and the resulting order depends on the child count and order in the
                            // layout file. Changing the layout changes which views end up on top.
                            rootLayout.getChildAt(3).bringToFront();
                            rootLayout.getChildAt(0).bringToFront();
                            rootLayout.getChildAt(0).bringToFront();
                            rootLayout.getChildAt(0).bringToFront();
                            rootLayout.getChildAt(0).bringToFront();
                            ViewUtils.hide(sdStreamLayout);
                            // The tag is set to 1 so the later windows-button toggle treats the
                            // map as full-screen.
                            windowsBtn.setTag(1);
                            showAngleBtn.setVisibility(View.VISIBLE);
                            // If the angle view had replaced one of the panes, both panes are
                            // restored and the angle view is hidden.
                            if (ViewUtils.isVisible(angleView)) {
                                angleView.setVisibility(View.GONE);
                                flyMapView.setVisibility(View.VISIBLE);
                                cameraView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Flight buttons are hidden while a line is drawn. The windows-button path
                        // is the one that shows them again.
                        flyMapView.setFlyLineMode(true);
                        flyMapView.moveToMyLocation();
                        ViewUtils.hide(toFlyBtn, goHomeBtn, functionBtn, cameraShut, shutBtn, albumBtn, audioBtn);
                        break;
                    case R.id.gesture_photo_btn:
                        if (!MyApplication.getInstance().isLibConnected()) {
                            ControlHyActivity.this.showToast(R.string.text_no_connect);
                            return;
                        }
                        // Both gesture entries share one gesturePlayer field, so this branch stops
                        // whichever stream is running.
                        if (gesturePlayer == null) {
                            SlideUnlockDialog handDialog = new SlideUnlockDialog(asContext());
                            handDialog.setTitle(R.string.tips);
                            handDialog.setHintRes(R.string.hand_tip);
                            handDialog.setSlideTextRes(R.string.detector_hand_dialog_message);
                            handDialog.setUnlockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onUnlock() {
                                    handDialog.dismiss();
                                    // The player is created only after the slide unlock. It takes
                                    // messageHandler so it can post back to this activity. Mode 1
                                    // is used here and mode 0 in the video branch.
                                    gesturePlayer = new StreamPlayer(messageHandler);
                                    gesturePlayer.setMode(1);
                                    gesturePlayer.start();
                                    functionPopupWindow.setGesturePhotoOn(true);
                                    functionBtn.setImageResource(R.drawable.icon_function_gesture);
                                }
                            });
                            handDialog.show();
                        } else {
                            gesturePlayer.terminate();
                            gesturePlayer = null;
                            functionPopupWindow.setGesturePhotoOn(false);
                        }
                        break;
                    case R.id.gesture_video_btn:
                        if (!MyApplication.getInstance().isLibConnected()) {
                            ControlHyActivity.this.showToast(R.string.text_no_connect);
                            return;
                        }
                        if (gesturePlayer == null) {
                            SlideUnlockDialog handDialog = new SlideUnlockDialog(asContext());
                            handDialog.setTitle(R.string.tips);
                            handDialog.setHintRes(R.string.hand_tip);
                            handDialog.setSlideTextRes(R.string.detector_hand_dialog_message);
                            handDialog.setUnlockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onUnlock() {
                                    handDialog.dismiss();
                                    gesturePlayer = new StreamPlayer(messageHandler);
                                    gesturePlayer.setMode(0);
                                    gesturePlayer.start();
                                    functionPopupWindow.setGestureVideoOn(true);
                                    functionBtn.setImageResource(R.drawable.icon_function_gesture_video);
                                }
                            });
                            handDialog.show();
                        } else {
                            gesturePlayer.terminate();
                            gesturePlayer = null;
                            functionPopupWindow.setGestureVideoOn(false);
                        }
                        break;
                    case R.id.track_btn:
                        if (!DroneApplication.getInstance().isLibConnected()) {
                            ControlHyActivity.this.showToast(R.string.text_no_connect);
                            return;
                        }
                        final SlideUnlockDialog trackDialog;
                        // A null trackProcessor means tracking is off, so this branch starts it
                        // and the else branch stops it.
                        if (trackProcessor == null) {
                            trackDialog = new SlideUnlockDialog(asContext());
                            trackDialog.setIcon(R.drawable.ic_unlock_track);
                            trackDialog.setTitle(R.string.tips);
                            trackDialog.setHintRes(R.string.track_dialog_message);
                            trackDialog.setSlideTextRes(R.string.track_dialog_slide);
                            trackDialog.setUnlockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onUnlock() {
                                    trackDialog.dismiss();
                                    // The processor posts to messageHandler, and touch selection
                                    // on rectSelectView is enabled so a target can be boxed.
                                    trackProcessor = new YuvFrameProcessor(messageHandler);
                                    trackProcessor.start();
                                    functionPopupWindow.setTrackOn(true);
                                    functionBtn.setImageResource(R.drawable.icon_function_track);
                                    rectSelectView.setTouch(true);
                                    resetFlightState();
                                }
                            });
                            trackDialog.show();
                        } else {
                            // Teardown clears the gimbal offset, puts the control rate back to 64,
                            // and queues message 5014 after 200 ms and 5011 after one second. The
                            // same steps run when telemetry reports FlyMode 1.
                            trackProcessor.terminate();
                            trackProcessor = null;
                            functionPopupWindow.setTrackOn(false);
                            rectSelectView.setTouch(false);
                            GimbalSmoother.resetOffset();
                            if (controlThread != null) controlThread.setRate(64);
                            messageHandler.sendEmptyMessageDelayed(5014, 200);
                            messageHandler.sendEmptyMessageDelayed(5011, 1000);
                        }
                        break;
                    case R.id.music_btn:
                        if (!MyApplication.getInstance().isLibConnected()) {
                            ControlHyActivity.this.showToast(R.string.text_no_connect);
                            return;
                        }
                        // The music view takes over the screen, and the map is hidden and paused
                        // while it shows.
                        contentView.setVisibility(View.GONE);
                        musicPlayView.setVisibility(View.VISIBLE);
                        // musicPlayView is added to rootLayout on every tap, so a second add while it
                        // still has a parent would fail.
                        rootLayout.addView(musicPlayView);
                        flyMapView.setVisibility(View.GONE);
                        flyMapView.pause();
                        break;
                    case R.id.zoom_btn:
                        toggleZoom();
                        break;
                    case R.id.vr_btn:
                        if (!MyApplication.getInstance().isLibConnected()) {
                            ControlHyActivity.this.showToast(R.string.text_no_connect);
                            return;
                        }
                        // The popup's VR state changes only in the callbacks, so it follows the
                        // actual start and stop, not the tap.
                        RecordManager.toggleRecording(ControlHyActivity.this, new ToggleListener() {
                            @Override
                            public void onStarted() {
                                functionPopupWindow.setVrOn(true);
                            }

                            @Override
                            public void onStopped() {
                                functionPopupWindow.setVrOn(false);
                            }
                        });
                        break;
                    case R.id.surround_btn:
                        if (!DroneApplication.getInstance().isLibConnected()) {
                            ControlHyActivity.this.showToast(R.string.text_no_connect);
                            return;
                        }
                        // surroundMode comes from telemetry, so the button cancels an orbit the
                        // drone is actually flying. The cancel flag is held at 1 for one second
                        // and then cleared by sendStopCommand.
                        if (surroundMode) {
                            resetFlightState();
                            ((HybridControlSender) controlThread).setCancel(1);
                            messageHandler.postDelayed(() -> sendStopCommand(), 1000);
                        } else {
                            // Starting an orbit is refused while the latest frame reported low
                            // battery.
                            if (lowPower) {
                                ControlHyActivity.this.showToast(R.string.low_power_hint);
                                return;
                            }
                            final SurroundDialog surroundDialog = new SurroundDialog(asContext());
                            surroundDialog.show();
                            surroundDialog.setUnlockListener(() -> {
                                surroundDialog.dismiss();
                                // Frame layout: bytes 0 to 2 are fixed header values, bytes 3 to
                                // 14 take the output of LGDataUtils.convertCycle, and byte 15 is
                                // the checksum. A payload longer than 12 bytes would make
                                // arraycopy throw IndexOutOfBoundsException.
                                byte[] circleControl = new byte[16];
                                circleControl[0] = 0x68;
                                circleControl[1] = 0x03;
                                circleControl[2] = 0x0C;
                                LGCycleBean lgCycleBean = new LGCycleBean();
                                // Longitude and latitude are sent as 0, the speed as 0x28 (40) and
                                // the orbit count as 0. Only altitude and radius come from the
                                // dialog.
                                lgCycleBean.CircleGpsLon = 0;
                                lgCycleBean.CircleGpsLat = 0;
                                lgCycleBean.CircleSpeed = 0x28;
                                // Dialog values are scaled by 10 and cast to short, so 20.5
                                // becomes 205. Anything above 3276.7 goes past the short range and
                                // wraps.
                                lgCycleBean.CircleAltitude = (short) (SurroundDialog.altitude * 10);
                                lgCycleBean.CircleRadius = (short) (SurroundDialog.radius * 10);
                                lgCycleBean.CircleNumber = 0;
                                byte[] cycle = LGDataUtils.convertCycle(lgCycleBean);
                                System.arraycopy(cycle, 0, circleControl, 3, cycle.length);
                                // The checksum is the XOR of bytes 1 through 14. Byte 0 is left
                                // out, so the receiver must check the same range.
                                circleControl[15] = (byte) (circleControl[1] ^ circleControl[2] ^ circleControl[3] ^
                                        circleControl[4] ^ circleControl[5] ^ circleControl[6] ^
                                        circleControl[7] ^ circleControl[8] ^ circleControl[9] ^
                                        circleControl[10] ^ circleControl[11] ^ circleControl[12] ^
                                        circleControl[13] ^ circleControl[14]);
                                // The packet goes out directly, and then the circle flag on the
                                // control sender is held at 1 for one second and dropped back to
                                // 0, the same pulse used by the other commands.
                                MyApplication.getInstance().sendPacket(circleControl);
                                resetFlightState();
                                ((HybridControlSender) controlThread).setCircleFly(1);
                                messageHandler.postDelayed(() -> {
                                    if (controlThread != null) {
                                        ((HybridControlSender) controlThread).setCircleFly(0);
                                        messageHandler.sendEmptyMessageDelayed(5011, 1000);
                                    }
                                }, 1000);
                            });
                        }
                        break;
                    case R.id.ptz_angle_btn:
                        // The gimbal slider pane toggles. Opening it also calls
                        // DroneApplication.sendPhotoCapture.
                        if (ViewUtils.isVisible(ptzLayout)) {
                            functionPopupWindow.setPtzAngleOn(false);
                            ptzLayout.setVisibility(View.GONE);
                        } else {
                            functionPopupWindow.setPtzAngleOn(true);
                            ptzLayout.setVisibility(View.VISIBLE);
                            DroneApplication.sendPhotoCapture();
                        }
                        break;
                    case R.id.follow_btn:
                        if (!MyApplication.getInstance().isLibConnected()) {
                            ControlHyActivity.this.showToast(R.string.text_no_connect);
                            return;
                        }
                        // The phone location thread being enabled is taken as follow being on.
                        // Turning it off cancels with a one-second pulse and then calls
                        // sendHoverCommand.
                        if (locationThread.isEnabled()) {
                            locationThread.setEnabled(false);
                            functionPopupWindow.setFollowOn(false);
                            resetFlightState();
                            ((HybridControlSender) controlThread).setCancel(1);
                            messageHandler.postDelayed(() -> sendHoverCommand(), 1000);
                        } else {
                            if (lowPower) {
                                ControlHyActivity.this.showToast(R.string.low_power_hint);
                                return;
                            }
                            // Follow starts only if the phone is within 50 of the drone, in the
                            // units LocationHelper.distance returns. With no phone fix yet, this
                            // check is skipped and only the accuracy check applies.
                            if (locationThread.getLocation() != null) {
                                double distance = LocationHelper.distance(locationThread.getLocation().getLongitude(),
                                        locationThread.getLocation().getLatitude(),
                                        droneLongitude,
                                        droneLatitude);
                                if (distance > 50) {
                                    ControlHyActivity.this.showToast(R.string.gps_follow_far_away);
                                    return;
                                }
                            }
                            // An accuracy value above 10 refuses follow, so a fix reported as 12
                            // is rejected and one reported as 8 is accepted.
                            if (locationThread.getAccuracy() > 10) {
                                ControlHyActivity.this.showToast(R.string.weak_satellite_signal);
                                return;
                            }
                            locationThread.setEnabled(true);
                            functionPopupWindow.setFollowOn(true);
                            resetFlightState();
                            ((HybridControlSender) controlThread).setFollowMe(1);
                            messageHandler.postDelayed(() -> {
                                if (controlThread != null) {
                                    ((HybridControlSender) controlThread).setFollowMe(0);
                                    messageHandler.sendEmptyMessageDelayed(5011, 1000);
                                }
                            }, 1000);
                        }
                        break;
                    case R.id.filter_btn:
                        if (!MyApplication.getInstance().isLibConnected()) {
                            ControlHyActivity.this.showToast(R.string.text_no_connect);
                            return;
                        }
                        // The filter popup is built once and kept, so later taps reuse the same
                        // listener. It is anchored to backBtn.
                        if (filterMenu == null) {
                            filterMenu = new FilterPopup(asContext());
                            filterMenu.setOnFilterSelectedListener(new FilterPopup.OnFilterSelectedListener() {
                                @Override
                                public void onFilterSelected(FilterType type) {
                                    RecordManager.setFilter(type);
                                }
                            });
                        }
                        filterMenu.showPopup(backBtn);
                        break;
                }
            }
        });

        functionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                VLog.logInfo("----onDismiss---");
                // Switches can change while the popup is open, so the main function icon is
                // recomputed only when the popup closes.
                refreshFunctionIcon();
            }
        });
    }

    private void initViews() {
        countdownView = findViewById(R.id.hand_count_down_tv);
        angleView = findViewById(R.id.angle_view);
        shutBtn = findViewById(R.id.shut_btn);
        photoAnimView = findViewById(R.id.photo_anim_view);
        progressText = findViewById(R.id.photo_receive_tv);
        statusText = findViewById(R.id.stream_tv);
        toFlyBtn = findViewById(R.id.to_fly_btn);
        statusLabel = findViewById(R.id.sd_stream_tv);
        // Later code casts these tags straight to boolean and int. Without these starting values,
        // the first unboxing would throw NullPointerException.
        audioBtn.setTag(false);
        windowsBtn.setTag(0);
        planeAlertTv.setVisibility(View.VISIBLE);
    }

    /**
     * Second half of the cancel pulse: it clears the flag set one second earlier. The null check
     * matters because it runs from a delayed post and controlThread may be gone by then.
     */
    private void sendStopCommand() {
        if (controlThread != null) {
            ((HybridControlSender) controlThread).setCancel(0);
            messageHandler.sendEmptyMessageDelayed(5011, 1000);
        }
    }

    /**
     * Clears the popupFly flag set when the last waypoint was acknowledged, then queues message
     * 5011 a second later.
     */
    private void sendHoldCommand() {
        if (controlThread != null) {
            ((HybridControlSender) controlThread).setPopupFly(0);
            messageHandler.sendEmptyMessageDelayed(5011, 1000);
        }
    }

    /**
     * Does the same as sendStopCommand. It is the delayed step after cancelling follow or
     * return-home.
     */
    private void sendHoverCommand() {
        if (controlThread != null) {
            ((HybridControlSender) controlThread).setCancel(0);
            messageHandler.sendEmptyMessageDelayed(5011, 1000);
        }
    }

    //region video & photo
    private void toggleVideoRecording(final boolean startRecording) {
        // The audio flag is read from audioBtn's tag when recording starts. The audio button is
        // disabled for the whole recording, so the flag can't change midway.
        startRecordFlow(startRecording, (boolean) audioBtn.getTag(), new RecordStateListener() {
            @Override
            public void onStart() {
                // With audio being recorded, SoundPlayer is turned off after the start sound call
                // and is turned back on in onStop.
                if ((boolean) audioBtn.getTag()) {
                    SoundPlayer.setEnabled(false);
                }
                SoundPlayer.playSoundResource(asContext(), R.raw.video_rec);
                recording = true;
                ViewUtils.setViewEnabled(albumBtn, false);
                ViewUtils.setViewEnabled(cameraShut, false);
                ViewUtils.setViewEnabled(audioBtn, false);
                videoTimeChronometer.setVisibility(View.VISIBLE);
                // The chronometer counts from elapsedRealtime, so the shown duration is not
                // affected by wall-clock changes.
                videoTimeChronometer.setBase(SystemClock.elapsedRealtime());
                videoTimeChronometer.start();
                StatusPoller.startPolling();
                resetFlightState();
                ((HybridControlSender) controlThread).setVideo(1);
            }

            @Override
            public void onStop() {
                recording = false;
                SoundPlayer.setEnabled(true);
                ViewUtils.setViewEnabled(albumBtn, true);
                ViewUtils.setViewEnabled(cameraShut, true);
                ViewUtils.setViewEnabled(audioBtn, true);
                videoTimeChronometer.setVisibility(View.INVISIBLE);
                videoTimeChronometer.stop();
                StatusPoller.stopPolling();
                // The null check guards against the sender being gone when the stop callback
                // arrives.
                if (controlThread != null) {
                    ((HybridControlSender) controlThread).setVideo(0);
                    messageHandler.sendEmptyMessageDelayed(5011, 1000);
                }
            }
        });
    }
    //endregion

    private void refreshUnitSettings() {
        // Reads the alert, voice, unit and fly-line settings. It runs at create time and again
        // whenever the settings sheet closes.
        AppSettings shared = AppSettings.getInstance();
        alertEnabled = shared.isTextHintShown();
        voiceHintEnabled = shared.isAudioOpen();
        unit = shared.getUnit();
        // Turning alerts off hides the alert text. Turning them on does not show it again here; it
        // only becomes visible when something else makes it visible.
        if (!alertEnabled) {
            planeAlertTv.setVisibility(View.GONE);
        }
        // Unit code 10 is all metric, 5 is all feet, and 15 shows horizontal speed in km/h with
        // everything else in metres. Any other code leaves the unit labels unchanged.
        switch (unit) {
            case 10:
                distanceUnitTv.setText("m");
                heightUnitTv.setText("m");
                horizontalSpeedUnitTv.setText("m/s");
                verticalSpeedUnitTv.setText("m/s");
                break;
            case 5:
                distanceUnitTv.setText("ft");
                heightUnitTv.setText("ft");
                horizontalSpeedUnitTv.setText("ft/s");
                verticalSpeedUnitTv.setText("ft/s");
                break;
            case 15:
                distanceUnitTv.setText("m");
                heightUnitTv.setText("m");
                horizontalSpeedUnitTv.setText("km/h");
                verticalSpeedUnitTv.setText("m/s");
                break;
        }
        if (flyMapView != null) {
            flyMapView.setShowToFlyLine(shared.isFlyLineShown());
        }
    }

    /**
     * The first active function in this order decides the icon: gesture photo, gesture video,
     * track, follow, surround. With gesture photo and follow both on, the gesture icon is shown.
     */
    private void refreshFunctionIcon() {
        if (functionPopupWindow.isGesturePhotoOn()) {
            functionBtn.setImageResource(R.drawable.icon_function_gesture);
        } else if (functionPopupWindow.isGestureVideoOn()) {
            functionBtn.setImageResource(R.drawable.icon_function_gesture_video);
        } else if (functionPopupWindow.isTrackOn()) {
            functionBtn.setImageResource(R.drawable.icon_function_track);
        } else if (functionPopupWindow.isFollowOn()) {
            functionBtn.setImageResource(R.drawable.icon_function_gps_follow);
        } else if (functionPopupWindow.isSurroundOn()) {
            functionBtn.setImageResource(R.drawable.icon_function_around);
        } else {
            functionBtn.setImageResource(R.drawable.icon_function);
        }
    }

    @SuppressLint("CheckResult")
    @OnClick({R.id.back_btn, R.id.album_btn, R.id.camera_shut, R.id.ptz_up_btn,
            R.id.ptz_down_btn, R.id.shut_btn, R.id.to_fly_btn, R.id.go_home_btn,
            R.id.audio_btn, R.id.more, R.id.sd_stream_tv, R.id.function_btn,
            R.id.windows_btn, R.id.show_angle_btn, R.id.send_point_btn})
    void onClick(View view) {
        final SlideUnlockDialog unlockDialog;
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.album_btn:
                // Opens the media browser with this activity as the return target and then
                // finishes, so this screen is rebuilt when the user comes back.
                startActivity(MediaActivity.createIntent(this, ControlHyActivity.class, AppContext.mediaDir));
                finish();
                break;
            case R.id.audio_btn:
                if ((boolean) audioBtn.getTag()) {
                    audioBtn.setImageResource(R.drawable.ic_audio_off);
                    audioBtn.setTag(false);
                } else {
                    // The audio tag becomes true only when RECORD_AUDIO is granted. The result is
                    // handled on the main thread because it touches views.
                    new RxPermissions(ControlHyActivity.this).request("android.permission.RECORD_AUDIO")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) {
                                    if (granted) {
                                        audioBtn.setImageResource(R.drawable.ic_audio_on);
                                        audioBtn.setTag(true);
                                    } else {
                                        ControlHyActivity.this.showToast("No permissions!");
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    VLog.logError(throwable);
                                    ControlHyActivity.this.showToast("No permissions!");
                                }
                            });
                }
                break;
            case R.id.more:
                final TabsFragment bottomDialog = new TabsFragment();
                bottomDialog.setDismissListener(new com.sj.baselibrary.view.TabsFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                        // Settings may have changed in the sheet, so the units and labels are
                        // reread and the map's no-fly zones are refreshed when it closes.
                        refreshUnitSettings();
                        flyMapView.refreshNoFlyZone();
                    }
                });
                bottomDialog.show(getSupportFragmentManager(), "setting");
                break;
            case R.id.sd_stream_tv:
                toggleSdStream();
                break;
            case R.id.ptz_down_btn:
                // The bound is checked on the value before the 5 step, so a value just under the
                // maximum still gets the full step.
                if (ptzSeekBar.getProgress() < ptzSeekBar.getMax()) {
                    ptzSeekBar.setProgress(ptzSeekBar.getProgress() + 5);
                    DroneApplication.setPtzAngle(ptzSeekBar.getProgress());
                }
                break;
            case R.id.ptz_up_btn:
                if (ptzSeekBar.getProgress() > 0) {
                    ptzSeekBar.setProgress(ptzSeekBar.getProgress() - 5);
                    DroneApplication.setPtzAngle(ptzSeekBar.getProgress());
                }
                break;
            case R.id.to_fly_btn:
                toggleTakeoff();
                break;
            case R.id.show_angle_btn:
                // The angle view takes the place of whichever pane is currently full-screen: the
                // camera in map mode (tag 1), otherwise the map.
                if (!ViewUtils.isVisible(angleView)) {
                    angleView.setVisibility(View.VISIBLE);
                    showAngleBtn.setVisibility(View.GONE);
                    if ((int) windowsBtn.getTag() == 1) {
                        cameraView.setVisibility(View.GONE);
                    } else {
                        flyMapView.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.windows_btn:
                showAngleBtn.setVisibility(View.VISIBLE);
                // If the angle view is open, this tap only closes it and restores both panes; the
                // layout mode does not change.
                if (ViewUtils.isVisible(angleView)) {
                    angleView.setVisibility(View.GONE);
                    flyMapView.setVisibility(View.VISIBLE);
                    cameraView.setVisibility(View.VISIBLE);
                } else {
                    int mode = (int) windowsBtn.getTag() == 0 ? 1 : 0;
                    windowsBtn.setTag(mode);
                    // The popup's surround state is tied to the layout mode here, so switching to
                    // the full-screen map marks surround on and switching back marks it off.
                    functionPopupWindow.setSurroundOn(mode == 1);
                    if (mode == 1) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) flyMapView.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.leftMargin = 0;
                        params.bottomMargin = 0;
                        flyMapView.setLayoutParams(params);
                        FrameLayout.LayoutParams smallParams = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
                        smallParams.gravity = Gravity.BOTTOM;
                        smallParams.width = ViewUtils.dpToPx(this, 142.0F);
                        smallParams.height = ViewUtils.dpToPx(this, 80.0F);
                        smallParams.leftMargin = ViewUtils.dpToPx(this, 13.0F);
                        smallParams.bottomMargin = ViewUtils.dpToPx(this, 13.0F);
                        cameraView.setLayoutParams(smallParams);
                        flyMapView.setFullScreen(true);
                        rootLayout.getChildAt(3).bringToFront();
                        rootLayout.getChildAt(0).bringToFront();
                        rootLayout.getChildAt(0).bringToFront();
                        rootLayout.getChildAt(0).bringToFront();
                        rootLayout.getChildAt(0).bringToFront();
                        ViewUtils.hide(sdStreamLayout);
                    } else {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.leftMargin = 0;
                        params.bottomMargin = 0;
                        cameraView.setLayoutParams(params);
                        FrameLayout.LayoutParams smallParams = (FrameLayout.LayoutParams) flyMapView.getLayoutParams();
                        smallParams.gravity = Gravity.BOTTOM;
                        smallParams.width = ViewUtils.dpToPx(this, 142.0F);
                        smallParams.height = ViewUtils.dpToPx(this, 80.0F);
                        smallParams.leftMargin = ViewUtils.dpToPx(this, 13.0F);
                        smallParams.bottomMargin = ViewUtils.dpToPx(this, 13.0F);
                        flyMapView.setLayoutParams(smallParams);
                        flyMapView.setFullScreen(false);
                        // Going back to the camera layout moves child 0 and then child 3 to the
                        // front, undoing the map-mode stacking, and the SD stream bar is shown
                        // again.
                        rootLayout.getChildAt(0).bringToFront();
                        rootLayout.getChildAt(3).bringToFront();
                        ViewUtils.show(sdStreamLayout);
                    }
                    // Both directions end by centring the map on the user and showing the flight
                    // buttons that fly-line mode hides.
                    flyMapView.moveToMyLocation();
                    ViewUtils.show(toFlyBtn, goHomeBtn, functionBtn, cameraShut, shutBtn, albumBtn, audioBtn);
                }
                break;
            case R.id.shut_btn:
                if (!MyApplication.getInstance().isLibConnected()) {
                    ControlHyActivity.this.showToast(R.string.text_no_connect);
                    return;
                }
                // Status and capacity are requested before every shutter action. videoMode true
                // takes a photo; false flips recording and starts or stops it.
                StatusPoller.requestStatusAndCapacity();
                if (videoMode) {
                    takePhoto();
                } else {
                    // recording is flipped before the call, so the callback receives the new
                    // state: true starts recording and false stops it.
                    toggleVideoRecording(recording = !recording);
                }
                break;
            case R.id.camera_shut:
                // The mode only changes here. The icon shows a camera when videoMode is true,
                // which is the photo case in shut_btn.
                videoMode = !videoMode;
                cameraShut.setBackgroundResource(videoMode ? R.drawable.icon_camera : R.drawable.icon_video);
                break;
            case R.id.function_btn:
                functionPopupWindow.showAt(findViewById(R.id.function_btn));
                break;
            case R.id.go_home_btn:
                if (!MyApplication.getInstance().isLibConnected()) {
                    showToast(R.string.text_no_connect);
                    return;
                }
                // returningHome is also rewritten on every telemetry frame from FlyMode, so this
                // branch follows the drone's state. Cancelling holds cancel at 1 for one second.
                if (!returningHome) {
                    unlockDialog = new SlideUnlockDialog(asContext());
                    unlockDialog.setIcon(R.drawable.ic_unlock_back);
                    unlockDialog.setTitle(R.string.return_title);
                    unlockDialog.setHintRes(R.string.return_mesage);
                    unlockDialog.setSlideTextRes(R.string.return_slide);
                    unlockDialog.setUnlockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onUnlock() {
                            unlockDialog.dismiss();
                            // After the slide, the track and gesture-free teardown runs, and then
                            // the height flag is held at 1 for one second with the rate at 64.
                            returningHome = true;
                            goHomeBtn.setImageResource(R.drawable.ic_go_home_on);
                            if (trackProcessor != null) {
                                trackProcessor.terminate();
                                showToast(R.string.clear_the_picture_frame);
                            }
                            trackProcessor = null;
                            functionPopupWindow.setTrackOn(false);
                            rectSelectView.setTouch(false);
                            GimbalSmoother.resetOffset();
                            messageHandler.sendEmptyMessageDelayed(5014, 200);
                            resetFlightState();
                            // controlThread is used without a null check here, while the delayed
                            // step below does check it.
                            controlThread.setHeight(1);
                            controlThread.setRate(64);
                            messageHandler.postDelayed(() -> {
                                if (controlThread != null) {
                                    controlThread.setHeight(0);
                                    messageHandler.sendEmptyMessageDelayed(5011, 1000);
                                }
                            }, 1000);
                        }
                    });
                    unlockDialog.show();
                } else {
                    // Cancelling return-home flips the local flag at once. The next frame
                    // overwrites it from FlyMode anyway.
                    returningHome = false;
                    goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                    resetFlightState();
                    ((HybridControlSender) controlThread).setCancel(1);
                    messageHandler.postDelayed(() -> sendHoverCommand(), 1000);
                }
                break;
            case R.id.send_point_btn:
                // Ignored while the drone reports waypoint flight, so a route can't be resent
                // mid-flight.
                if (pointFlying) return;
                sendPoint();
                break;
        }
    }

    //region lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // cameraView is set up before setContentView, so it must be created by the superclass. The
        // later steps depend on order: bind, create the popup, find the remaining views, attach
        // listeners, read settings.
        super.onCreate(savedInstanceState);
        cameraView.setBackgroundResource(R.drawable.img_control_bg);
        cameraView.getBackground().setAlpha(255);
        setContentView(R.layout.activity_control_f);
        ButterKnife.bind(this);
        functionPopupWindow = new FunctionPopupWindow(asContext());
        initViews();
        initListeners();
        refreshUnitSettings();
    }

    @Override
    public void onOtherMessage(Message msg) {
        super.onOtherMessage(msg);
        switch (msg.what) {
            // Message 180502 forces video mode and presses the shutter, which toggles recording.
            // Message 5012 forces photo mode and takes a photo.
            case 180502: {
                videoMode = false;
                cameraShut.setBackgroundResource(R.drawable.icon_video);
                shutBtn.callOnClick();
                break;
            }
            case 5012: {
                videoMode = true;
                cameraShut.setBackgroundResource(R.drawable.icon_camera);
                shutBtn.callOnClick();
                break;
            }
            // Clears and hides the alert text. It is hidden again even if alerts are enabled.
            case 5031: {
                planeAlertTv.setText("");
                planeAlertTv.setVisibility(View.GONE);
                break;
            }
            // Arrives five seconds after an alert is shown and lets the base GPS or attitude text
            // be chosen again.
            case 5034: {
                alertAllowed = true;
                break;
            }
        }
    }

    @Override
    public void onFrameData(int what, byte[] obj) {
        super.onFrameData(what, obj);
        switch (what) {
            // On disconnect the battery values go back to 101 so the next connection's first
            // readings show, the map warning radius returns to 300, and every blink animation is
            // cancelled.
            case AppContext.NOTIFY_DISCONNECTED: {
                FileLogger.log("NOTIFY_WIFI_DISCONNECTED");
                batteryPercent = 101;
                remoteVol = 101;
                FlyMapView.warningRadius = 300;
                lowPower = false;
                if (planeVoltageIv.getAnimation() != null) {
                    planeVoltageIv.getAnimation().cancel();
                    planeVoltageIv.setAnimation(null);
                }
                if (planeVoltageTv.getAnimation() != null) {
                    planeVoltageTv.getAnimation().cancel();
                    planeVoltageTv.setAnimation(null);
                }
                if (remoteControlVIv.getAnimation() != null) {
                    remoteControlVIv.getAnimation().cancel();
                    remoteControlVIv.setAnimation(null);
                }
                if (remoteControlTv.getAnimation() != null) {
                    remoteControlTv.getAnimation().cancel();
                    remoteControlTv.setAnimation(null);
                }
                break;
            }
            case 3003: {
                // The raw frames are logged at most once a second, so the log does not grow with
                // the frame rate.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastPointLogTime > 1000) {
                    FileLogger.log("功能字8B:" + planeHyInfo.toString());
                    FileLogger.log("功能字8C:" + planeGpsInfo.toString());
                    FileLogger.log("功能字9B:" + sj9BInfo.toString());
                    FileLogger.log("功能字9C:" + sj9CInfo.toString());
                    lastPointLogTime = currentTime;
                }

                // followMode here still holds the previous frame's value, so the phone location
                // thread is stopped only when the drone leaves follow. Frames that were never in
                // follow leave it alone.
                switch (planeHyInfo.FlyMode) {
                    case 0:
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                        functionPopupWindow.setFollowOn(false);
                        functionPopupWindow.setAdvancedHidden(false);
                        if (followMode && locationThread.isEnabled()) {
                            locationThread.setEnabled(false);
                        }
                        break;
                    case 1: // 返航
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_on);
                        functionPopupWindow.setFollowOn(false);
                        functionPopupWindow.setAdvancedHidden(false);
                        if (followMode && locationThread.isEnabled()) {
                            locationThread.setEnabled(false);
                        }
                        // Entering return-home tears down tracking with the same steps as the
                        // track button, and stops any gesture player.
                        if (trackProcessor != null) {
                            trackProcessor.terminate();
                            trackProcessor = null;
                            functionPopupWindow.setTrackOn(false);
                            rectSelectView.setTouch(false);
                            GimbalSmoother.resetOffset();
                            if (controlThread != null) controlThread.setRate(64);
                            messageHandler.sendEmptyMessageDelayed(5014, 200);
                            messageHandler.sendEmptyMessageDelayed(5011, 1000);
                        }
                        if (gesturePlayer != null) {
                            gesturePlayer.terminate();
                            gesturePlayer = null;
                            functionPopupWindow.setGestureVideoOn(false);
                            functionPopupWindow.setGesturePhotoOn(false);
                        }
                        break;
                    case 2: // 跟随
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                        functionPopupWindow.setFollowOn(true);
                        functionPopupWindow.setAdvancedHidden(false);
                        if (controlThread != null) controlThread.setHeight(0);
                        // The phone location is turned on only on the first frame of follow; later
                        // follow frames find followMode already true.
                        if (!followMode) {
                            if (!locationThread.isEnabled()) locationThread.setEnabled(true);
                        }
                        break;
                    case 3: // 环绕
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                        functionPopupWindow.setFollowOn(false);
                        functionPopupWindow.setAdvancedHidden(true);
                        if (controlThread != null) controlThread.setHeight(0);
                        if (followMode && locationThread.isEnabled()) {
                            locationThread.setEnabled(false);
                        }
                        break;
                    case 4: // 航点
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                        functionPopupWindow.setFollowOn(false);
                        functionPopupWindow.setAdvancedHidden(false);
                        if (controlThread != null) controlThread.setHeight(0);
                        if (followMode && locationThread.isEnabled()) {
                            locationThread.setEnabled(false);
                        }
                        break;
                }

                // The icon is refreshed only on a mode change, not on every frame.
                if (planeHyInfo.FlyMode != prevFlyMode) {
                    refreshFunctionIcon();
                }
                // These flags are rewritten from FlyMode on every frame, so the click handlers
                // always act on the drone's reported mode.
                returningHome = planeHyInfo.FlyMode == 1;
                followMode = planeHyInfo.FlyMode == 2;
                surroundMode = planeHyInfo.FlyMode == 3;
                pointFlying = planeHyInfo.FlyMode == 4;
                flyMapView.setPointFlying(pointFlying);
                // Only one toast per frame, in this order. A direct change from 4 to 3 shows the
                // flight-complete toast and no surround toast.
                if (prevFlyMode != 4 && pointFlying) {
                    showToast(getString(R.string.begin_flying));
                } else if (prevFlyMode == 4 && !pointFlying) {
                    showToast(getString(R.string.flight_complete));
                    flyMapView.reset();
                } else if (prevFlyMode != 3 && surroundMode) {
                    showToast(R.string.开始环绕);
                } else if (prevFlyMode == 3 && !surroundMode) {
                    showToast(R.string.取消环绕);
                }

                // Battery warnings
                if (planeHyInfo.LowBat != 0) {
                    planeVoltageIv.setImageResource(R.drawable.ic_plane_v_0);
                    if (planeVoltageIv.getAnimation() == null) {
                        planeVoltageIv.startAnimation(createBlinkAnimation());
                        planeVoltageTv.startAnimation(createBlinkAnimation());
                    }
                    if (prevLowBat != 3 && planeHyInfo.LowBat == 3) {
                        showToast(R.string.低电保护_强制下降);
                    }
                    // The warning radius drops to 30 on low battery. Only the disconnect case sets
                    // it back to 300.
                    FlyMapView.warningRadius = 30;
                    prevLowBat = planeHyInfo.LowBat;
                    lowPower = true;
                } else {
                    lowPower = false;
                }

                // The icon changes only when the percentage drops. Values 75 and up use level 3,
                // 50 to 74 level 2, and 25 to 49 level 1. Below 25 this block keeps the previous
                // icon.
                if (batteryPercent > sj9CInfo.BatPer) {
                    if (sj9CInfo.BatPer >= 75) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_3);
                        if (planeVoltageIv.getAnimation() != null) {
                            planeVoltageIv.getAnimation().cancel();
                            planeVoltageIv.setAnimation(null);
                        }
                        if (planeVoltageTv.getAnimation() != null) {
                            planeVoltageTv.getAnimation().cancel();
                            planeVoltageTv.setAnimation(null);
                        }
                    } else if (sj9CInfo.BatPer >= 50) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_2);
                        if (planeVoltageIv.getAnimation() != null) {
                            planeVoltageIv.getAnimation().cancel();
                            planeVoltageIv.setAnimation(null);
                        }
                        if (planeVoltageTv.getAnimation() != null) {
                            planeVoltageTv.getAnimation().cancel();
                            planeVoltageTv.setAnimation(null);
                        }
                    } else if (sj9CInfo.BatPer >= 25) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_1);
                        if (planeVoltageIv.getAnimation() != null) {
                            planeVoltageIv.getAnimation().cancel();
                            planeVoltageIv.setAnimation(null);
                        }
                        if (planeVoltageTv.getAnimation() != null) {
                            planeVoltageTv.getAnimation().cancel();
                            planeVoltageTv.setAnimation(null);
                        }
                    }
                    batteryPercent = sj9CInfo.BatPer;
                }
                // The bar and label always show the lowest percentage seen since the last reset,
                // not the latest reading.
                voltageSeekBar.setLowPower(lowPower);
                voltageSeekBar.setProgress(batteryPercent);
                planeVoltageTv.setText(String.format("%s%s", batteryPercent, "%"));

                // RcFastMode 3 hides the remote's percentage and resets remoteVol to 101, so the
                // first reading after the link returns is shown.
                if (planeHyInfo.RcFastMode == 3) {
                    remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_no);
                    remoteControlTv.setVisibility(View.GONE);
                    if (remoteControlVIv.getAnimation() != null) {
                        remoteControlVIv.getAnimation().cancel();
                        remoteControlVIv.setAnimation(null);
                    }
                    if (remoteControlTv.getAnimation() != null) {
                        remoteControlTv.getAnimation().cancel();
                        remoteControlTv.setAnimation(null);
                    }
                    remoteVol = 101;
                } else if (remoteVol > sj9CInfo.RmoteVol) {
                    remoteControlTv.setVisibility(View.VISIBLE);
                    remoteControlTv.setText(String.format("%s%s", sj9CInfo.RmoteVol, "%"));
                    // Remote thresholds: under 26 shows level 0 and blinks, under 43 level 1,
                    // under 62 level 2, under 81 level 3, else level 4. A reading of 50 gives
                    // level 2 with no blink.
                    if (sj9CInfo.RmoteVol < 26) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_0);
                        if (remoteControlVIv.getAnimation() == null) {
                            remoteControlVIv.startAnimation(createBlinkAnimation());
                            remoteControlTv.startAnimation(createBlinkAnimation());
                        }
                    } else if (sj9CInfo.RmoteVol < 43) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_1);
                        if (remoteControlVIv.getAnimation() != null) {
                            remoteControlVIv.getAnimation().cancel();
                            remoteControlVIv.setAnimation(null);
                        }
                        if (remoteControlTv.getAnimation() != null) {
                            remoteControlTv.getAnimation().cancel();
                            remoteControlTv.setAnimation(null);
                        }
                    } else if (sj9CInfo.RmoteVol < 62) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_2);
                        if (remoteControlVIv.getAnimation() != null) {
                            remoteControlVIv.getAnimation().cancel();
                            remoteControlVIv.setAnimation(null);
                        }
                        if (remoteControlTv.getAnimation() != null) {
                            remoteControlTv.getAnimation().cancel();
                            remoteControlTv.setAnimation(null);
                        }
                    } else if (sj9CInfo.RmoteVol < 81) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_3);
                        if (remoteControlVIv.getAnimation() != null) {
                            remoteControlVIv.getAnimation().cancel();
                            remoteControlVIv.setAnimation(null);
                        }
                        if (remoteControlTv.getAnimation() != null) {
                            remoteControlTv.getAnimation().cancel();
                            remoteControlTv.setAnimation(null);
                        }
                    } else {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_4);
                        if (remoteControlVIv.getAnimation() != null) {
                            remoteControlVIv.getAnimation().cancel();
                            remoteControlVIv.setAnimation(null);
                        }
                        if (remoteControlTv.getAnimation() != null) {
                            remoteControlTv.getAnimation().cancel();
                            remoteControlTv.setAnimation(null);
                        }
                    }
                    remoteVol = sj9CInfo.RmoteVol;
                }

                if (currentTime - lastStatusLogTime > 1000) {
                    FileLogger.log(String.format(Locale.getDefault(),
                            "飞机电量:%d%s 是否低电:%d    遥控器电量:%d%s",
                            sj9CInfo.BatPer,
                            "%",
                            planeHyInfo.LowBat,
                            sj9CInfo.RmoteVol, "%"));
                    lastStatusLogTime = currentTime;
                }

                // The angle view gets the distance in metres before any conversion. Only the text
                // views get converted values.
                float droneHeight = this.flightHeight;
                float speedHorizontal = horizontalSpeed;
                float speedVertical = verticalSpeed;
                float dist = this.flightDistance;
                angleView.setDistance(dist);
                // Unit 5 converts all four values to feet. Unit 15 converts only horizontal speed
                // and leaves distance, height and vertical speed in metres.
                switch (unit) {
                    case 5:
                        droneHeight = UnitConverter.metersToFeet(droneHeight);
                        dist = UnitConverter.metersToFeet(dist);
                        speedHorizontal = UnitConverter.metersToFeet(speedHorizontal);
                        speedVertical = UnitConverter.metersToFeet(speedVertical);
                        break;
                    case 15:
                        speedHorizontal = UnitConverter.scaleSpeedPerHour(speedHorizontal);
                        break;
                }
                distanceTv.setText(UnitConverter.formatWithValue("D %s", dist));
                heightTv.setText(UnitConverter.formatWithValue("H %s", droneHeight));
                horizontalSpeedTv.setText(UnitConverter.formatWithValue("DS %s", speedHorizontal));
                verticalSpeedTv.setText(UnitConverter.formatWithValue("VS %s", speedVertical));
                String statusLog = String.format("单位类型：%s   D:%s H:%s DS:%s VS:%s",
                        unit,
                        UnitConverter.formatOneDecimal(dist),
                        UnitConverter.formatOneDecimal(droneHeight),
                        UnitConverter.formatOneDecimal(speedHorizontal),
                        UnitConverter.formatOneDecimal(speedVertical));
                // The readout log line is written only when the formatted text differs from the
                // previous one, so a hovering drone writes it once.
                if (!statusLog.equals(lastStateLog)) {
                    FileLogger.log(statusLog);
                }
                lastStateLog = statusLog;

                gpsNum = planeHyInfo.GpsNum;
                // Satellite icons: 12 or more shows the top image, 9 to 11 the next, 5 to 8 the
                // middle, and fewer than 5 the empty one. No branch uses the images between them.
                if (planeHyInfo.GpsNum >= 12) {
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_5);
                } else if (planeHyInfo.GpsNum >= 9) {
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_4);
                } else if (planeHyInfo.GpsNum >= 5) {
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_2);
                } else {
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_0);
                }

                // Track flight record state
                if (!FlightMapActivity.isFlying && planeHyInfo.Armed == 2) {
                    VLog.logInfo("----起飞------");
                    flightRecorder.startRecording();
                    // A zero coordinate is taken as no fix, so the start point is set only with a
                    // real position and only if no route is drawn yet.
                    if (0.0 != droneLongitude && 0.0 != droneLatitude) {
                        if (null != flyMapView && flyMapView.isInitialized() && !flyMapView.hasFlyLine()) {
                            flyMapView.setStartPoint(new LngLat(droneLongitude, droneLatitude));
                        }
                    }
                } else if (FlightMapActivity.isFlying && planeHyInfo.Armed != 2) {
                    VLog.logInfo("----降落------");
                    flightRecorder.saveRecord();
                    onLanding();
                }

                // isFlying is static, so it carries over between screens, and the takeoff edge is
                // not seen again after returning to this activity mid-flight.
                FlightMapActivity.isFlying = planeHyInfo.Armed == 2;
                toFlyBtn.setImageResource(FlightMapActivity.isFlying
                        ? R.drawable.ic_to_land_off : R.drawable.ic_to_fly_off);

                if (planeHyInfo.PTZadj != 0) {
                    DroneApplication.sendPhotoCapture();
                }

                // Compass calibration
                if (planeHyInfo.MagXYCalib != 0 && planeHyInfo.MagZCalib != 0) {
                    if (distanceTip != null && distanceTip.isShowing()) {
                        distanceTip.dismissDialog();
                        final StatusImageDialog magNeedDialog = new StatusImageDialog(this);
                        magNeedDialog.show();
                        messageHandler.postDelayed(() -> magNeedDialog.dismissDialog(), 3000);
                    }
                } else {
                    if (distanceTip == null) {
                        distanceTip = new DistanceTipDialog(this);
                    }
                    // The calibration dialog shows step 3 while the XY axis is still 0 and step 4
                    // once only Z remains. It is created on first need and reused.
                    distanceTip.updateState(planeHyInfo.MagXYCalib == 0 ? 3 : 4);
                    if (!distanceTip.isShowing()) {
                        distanceTip.show();
                    }
                }

                if (planeHyInfo.InsCalib == 0) {
                    // While the compass dialog shows, the level dialog waits; the rest of the frame
                    // (alerts, bookkeeping, photo and video sync, the map, zoom, the compass
                    // dialog's own dismissal) still runs.
                    if (magNeedCalDialog == null || !magNeedCalDialog.isShowing()) {
                        if (insCalibDialog == null) {
                            insCalibDialog = new StatusImageDialog(this);
                        }
                        if (!insCalibDialog.isShowing()) {
                            insCalibDialog.show();
                        }
                    }
                } else {
                    // The level dialog closes as soon as InsCalib leaves 0.
                    if (insCalibDialog != null && insCalibDialog.isShowing()) {
                        insCalibDialog.dismissDialog();
                    }
                }

                // Later assignments override earlier ones, so the list runs from lowest to highest
                // priority. With no remote signal and LowBat 1, the low-voltage text wins. A
                // level-calibration request at the end overrides everything above it.
                if (alertAllowed) {
                    alertStringRes = sj9CInfo.IndoorMode == 1 ? R.string.姿态模式 : R.string.GPS模式;
                }
                if (planeHyInfo.RcFastMode == 3) {
                    alertStringRes = R.string.没有遥控器信号;
                } else if (sj9CInfo.RmoteVol < 14) {
                    alertStringRes = R.string.遥控器电压低;
                } else if (planeHyInfo.GpsFine == 0 && sj9CInfo.IndoorMode == 0) {
                    alertStringRes = R.string.搜星中;
                } else if (sj9CInfo.IndoorMode == 0 && planeHyInfo.modeGps == 0 && planeHyInfo.GpsFine == 1 && planeHyInfo.GpsNum == 0) {
                    alertStringRes = R.string.等待GPS信号;
                } else if (sj9CInfo.IndoorMode == 0 && planeHyInfo.modeGps == 0 && planeHyInfo.GpsFine == 1 && planeHyInfo.GpsNum > 0) {
                    alertStringRes = R.string.GPS信号弱;
                } else if (sj9CInfo.IndoorMode == 0 && planeHyInfo.modeGps == 1 && planeHyInfo.GpsFine == 1 && planeHyInfo.Armed != 2) {
                    alertStringRes = R.string.可以起飞;
                }
                if (planeHyInfo.LowBat == 1) {
                    alertStringRes = R.string.无人机电压低;
                } else if (planeHyInfo.LowBat == 2) {
                    alertStringRes = planeHyInfo.Armed == 2 ? R.string.无人机电压低_正强行返航 : R.string.无人机电压低;
                }
                if (sj9CInfo.MagInterference >= 120) {
                    alertStringRes = R.string.指南针受到干扰_打开螺旋桨臂_移动无人机或者校准指南针;
                }
                if (planeHyInfo.MagInitOk == 0) {
                    alertStringRes = R.string.指南针异常;
                }
                if (planeHyInfo.BaroInitOk == 0) {
                    alertStringRes = R.string.气压计异常;
                }
                if (sj9CInfo.HeighLimt == 1) {
                    alertStringRes = R.string.到达高度限制;
                }
                if (sj9CInfo.DistanceLimit == 1) {
                    alertStringRes = R.string.到达限制距离;
                }
                if (planeHyInfo.FlyMode == 1) {
                    alertStringRes = R.string.返航;
                } else if (prevFlyMode == 1 && planeHyInfo.FlyMode == 0) {
                    alertStringRes = R.string.停止返航;
                } else if (planeHyInfo.FlyMode == 3) {
                    alertStringRes = R.string.开始环绕;
                } else if (prevFlyMode == 3 && planeHyInfo.FlyMode == 0) {
                    alertStringRes = R.string.取消环绕;
                } else if (planeHyInfo.FlyMode == 4) {
                    alertStringRes = R.string.航点飞行;
                } else if (prevFlyMode == 4 && planeHyInfo.FlyMode == 0) {
                    alertStringRes = R.string.停止航点飞行;
                } else if (planeHyInfo.FlyMode == 2) {
                    alertStringRes = R.string.跟随;
                } else if (prevFlyMode == 2 && planeHyInfo.FlyMode == 0) {
                    alertStringRes = R.string.退出跟随;
                } else if (planeHyInfo.Takeoff == 1) {
                    alertStringRes = R.string.起飞;
                } else if (planeHyInfo.AutoLand == 1) {
                    alertStringRes = R.string.降落;
                } else if (planeHyInfo.AutoLand == 0 && prevAutoLand == 1 && planeHyInfo.LandFinish == 1) {
                    alertStringRes = R.string.取消降落;
                } else if (sj9CInfo.IndoorMode == 0 && sj9CInfo.IndoorMode != prevIndoorMode) {
                    alertStringRes = R.string.GPS模式;
                } else if (sj9CInfo.IndoorMode == 1 && sj9CInfo.IndoorMode != prevIndoorMode) {
                    alertStringRes = R.string.姿态模式;
                }
                if (planeHyInfo.InsCalib == 0) {
                    alertStringRes = R.string.把飞机放在水平地面进行水平校准;
                } else if (planeHyInfo.InsCalib == 1 && prevInsCalib == 0) {
                    alertStringRes = R.string.水平校准成功;
                } else if (planeHyInfo.MagXYCalib == 0 && planeHyInfo.MagZCalib == 0) {
                    alertStringRes = R.string.指南针校准;
                } else if (planeHyInfo.MagXYCalib == 1 && planeHyInfo.MagZCalib == 1 && prevMagZCalib == 0) {
                    alertStringRes = R.string.指南针校准成功;
                } else if (sj9CInfo.MagErr == 1) {
                    alertStringRes = R.string.指南针故障_需手动返航和降落;
                } else if (planeHyInfo.CurrOver == 1) {
                    alertStringRes = R.string.电机保护;
                } else if (sj9CInfo.MagNeedCal == 1) {
                    alertStringRes = R.string.指南针受到干扰_打开螺旋桨臂_移动无人机或者校准指南针;
                }
                // Text and sound change only when the chosen alert changes. removeMessages before
                // the new 5034 restarts the five-second hold, so back-to-back alerts each get the
                // full five seconds.
                if (alertEnabled && prevAlertStringRes != alertStringRes) {
                    planeAlertTv.setText(alertStringRes);
                    alertAllowed = false;
                    messageHandler.removeMessages(5034);
                    messageHandler.sendEmptyMessageDelayed(5034, 5000);
                    if (voiceHintEnabled) {
                        // Mode hints are only spoken when the indoor mode actually changed
                        if ((alertStringRes != R.string.GPS模式 && alertStringRes != R.string.姿态模式)
                                || sj9CInfo.IndoorMode != prevIndoorMode) {
                            // Only the alerts listed here have a sound; any other chosen alert
                            // changes the text silently.
                            switch (alertStringRes) {
                                case R.string.GPS模式:
                                    SoundPlayer.playSound(R.raw.hint_gps_mode);
                                    break;
                                case R.string.停止返航:
                                    SoundPlayer.playSound(R.raw.hint_stop_return_home);
                                    break;
                                case R.string.到达限制距离:
                                    SoundPlayer.playSound(R.raw.hint_distance_limited);
                                    break;
                                case R.string.到达高度限制:
                                    SoundPlayer.playSound(R.raw.hint_height_limited);
                                    break;
                                case R.string.取消降落:
                                    SoundPlayer.playSound(R.raw.hint_cancel_down);
                                    break;
                                case R.string.姿态模式:
                                    SoundPlayer.playSound(R.raw.hint_attitude_mode);
                                    break;
                                case R.string.指南针受到干扰_打开螺旋桨臂_移动无人机或者校准指南针:
                                    SoundPlayer.playSound(R.raw.hint_compass_disturbed_alert);
                                    break;
                                case R.string.无人机电压低:
                                    SoundPlayer.playSound(R.raw.hint_drone_low_voltage);
                                    break;
                                case R.string.起飞:
                                    SoundPlayer.playSound(R.raw.hint_fly);
                                    break;
                                case R.string.返航:
                                    SoundPlayer.playSound(R.raw.hint_return_home);
                                    break;
                                case R.string.降落:
                                    SoundPlayer.playSound(R.raw.hint_down);
                                    break;
                            }
                        }
                    }
                    FileLogger.log(planeAlertTv.getText().toString());
                }

                // The previous values are saved only after all comparisons in this frame, so every
                // transition check above compares against the last frame.
                prevFlyMode = planeHyInfo.FlyMode;
                prevInsCalib = planeHyInfo.InsCalib;
                prevMagZCalib = planeHyInfo.MagZCalib;
                prevAlertStringRes = alertStringRes;
                prevAutoLand = planeHyInfo.AutoLand;
                prevIndoorMode = sj9CInfo.IndoorMode;
                int gpsModeValue = planeHyInfo.modeGps;
                // A rising edge of the remote's photo switch takes a photo through the shutter,
                // but not during recording.
                if (planeHyInfo.Photo == 1 && planeHyInfo.Photo != prevPhoto && !recording) {
                    videoMode = true;
                    cameraShut.setBackgroundResource(R.drawable.icon_camera);
                    shutBtn.callOnClick();
                }
                // A change of the remote's video switch starts or stops recording only when it
                // disagrees with the app's state. A change seen while the shutter is disabled is
                // dropped, because prevVideoOn is updated anyway.
                if (planeHyInfo.VideoOn != prevVideoOn && shutBtn.isEnabled()) {
                    videoMode = false;
                    cameraShut.setBackgroundResource(R.drawable.icon_video);
                    if ((planeHyInfo.VideoOn == 1 && !recording) || (planeHyInfo.VideoOn == 0 && recording)) {
                        shutBtn.callOnClick();
                    }
                }
                prevPhoto = planeHyInfo.Photo;
                prevVideoOn = planeHyInfo.VideoOn;
                if (null != angleView) {
                    angleView.setDroneAngle(droneHeading);
                }
                // A coordinate exactly 0 is taken as no fix, so the map, bearing and stored
                // location keep their last values until a fix arrives.
                if (0.0 != droneLatitude && 0.0 != droneLongitude) {
                    flyMapView.updateDronePosition(droneLongitude, droneLatitude, droneHeading);
                    if (null != angleView) {
                        angleView.updateBearing(droneLatitude, droneLongitude);
                    }
                    PlaneLocationStore.getInstance().savePlaneLocation(droneLongitude, droneLatitude, (int) droneHeading);
                    String gpsTips = locationThread.getLocation() == null ? "" : String.format("坐标:[%s , %s] 精度:%s", locationThread.getLocation().getLongitude(),
                            locationThread.getLocation().getLatitude(),
                            locationThread.getAccuracy());
                    String strContent = String.format("飞机坐标[%s , %s]  gps信号:%s  角度:%s  前后倾斜角度:%s  左右倾斜角度:%s  手机gps信息:%s",
                            droneLongitude, droneLatitude, gpsNum, droneHeading, pitchAngle, rollAngle, gpsTips);
                    // The flight line is built on every frame with a fix but written at most once
                    // a second.
                    if (currentTime - lastFlightLogTime > 1000) {
                        FileLogger.log(strContent);
                        lastFlightLogTime = currentTime;
                    }
                }
                // Zoom changes by 0.5 per press, from 1 up to 5. At 4.5 a zoom-in gives 5; at 5 it
                // is ignored.
                if (prevZoomInOut == 0 && sj9CInfo.ZoomInOut == 2) {
                    if (ScalePopup.getInstance().getScale() < 5) {
                        ScalePopup.getInstance().setScale(ScalePopup.getInstance().getScale() + 0.5F);
                        RecordManager.setZoom(CenterMode.CENTER_INVARIANT, ScalePopup.getInstance().getScale());
                    }
                } else if (prevZoomInOut == 0 && sj9CInfo.ZoomInOut == 1) {
                    if (ScalePopup.getInstance().getScale() > 1) {
                        ScalePopup.getInstance().setScale(ScalePopup.getInstance().getScale() - 0.5F);
                        RecordManager.setZoom(CenterMode.CENTER_INVARIANT, ScalePopup.getInstance().getScale());
                    }
                }
                prevZoomInOut = sj9CInfo.ZoomInOut;
                // The interference dialog shows only when calibration is needed and no calibration
                // is running. It is shown once at creation, not on each frame.
                if (sj9CInfo.MagNeedCal == 1 && planeHyInfo.MagXYCalib != 0 && planeHyInfo.MagZCalib != 0) {
                    if (magNeedCalDialog == null) {
                        magNeedCalDialog = new LoadingDialog(this);
                        magNeedCalDialog.show();
                    }
                } else {
                    if (magNeedCalDialog != null && magNeedCalDialog.isShowing()) {
                        magNeedCalDialog.dismissDialog();
                    }
                    magNeedCalDialog = null;
                }
                // Surround distance limit
                if (surroundMode && dist > FlightLimitFragment.getInstance().getDistance()) {
                    FileLogger.log("判断距离大于设置距离取消环绕");
                    resetFlightState();
                    ((HybridControlSender) controlThread).setCancel(1);
                    messageHandler.postDelayed(() -> sendStopCommand(), 1000);
                }
                break;
            }
            case 4040: {
                // The frame's first byte is a signed Java byte, so values above 127 reach the seek
                // bar as negative numbers.
                byte angle = obj[0];
                ptzSeekBar.setProgress(angle);
                break;
            }
            case 3004: {
                int index = ByteUtils.byteToInt(obj[0]);
                // When the index in the frame plus one equals the map's point count, all points
                // have been acknowledged: with 5 points, index 4 triggers it. popupFly is then
                // held at 1 for one second and cleared by sendHoldCommand.
                if (index + 1 == flyMapView.getLngLatList().size()) {
                    FileLogger.log("航点发送完成");
                    VLog.logInfo("航点发送完成");
                    resetFlightState();
                    ((HybridControlSender) controlThread).setPopupFly(1);
                    messageHandler.postDelayed(() -> sendHoldCommand(), 1000);
                }
                break;
            }
            case 3005: {
                // Flight limit settings are saved only when the drone confirms them with this
                // frame.
                FlightLimitFragment.getInstance().saveSettings();
                showToast(R.string.set_successfully);
                break;
            }
        }
    }
    //endregion

    @Override
    protected void onWaypoints(final List<LngLat> points) {
        super.onWaypoints(points);
        // Sending runs on a separate thread so the 50 ms gaps between packets don't block the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < points.size(); i++) {
                    byte[] flyLine = new byte[16];
                    flyLine[0] = 0x68;
                    flyLine[1] = 0x04;
                    flyLine[2] = 0x0C;
                    LGFlyLineBean lgFlyLineBean = new LGFlyLineBean();
                    // Coordinates are scaled by 1e7 into float fields. Altitude is the drone's
                    // current height times 10, read when each packet is built, so all points share
                    // the height at send time.
                    lgFlyLineBean.PointGpsLon = (float) (points.get(i).getLongitude() * 1e7f);
                    lgFlyLineBean.PointGpsLat = (float) (points.get(i).getLatitude() * 1e7f);
                    // PointNum is the 0-based position in the list; the index echoed back in 3004
                    // frames is compared against the list size.
                    lgFlyLineBean.PointNum = i;
                    lgFlyLineBean.PointAltitude = (int) (flightHeight * 10);
                    lgFlyLineBean.PointSpeed = 4;
                    lgFlyLineBean.PointTime = 2;
                    byte[] lineBytes = LGDataUtils.convertFlyLine(lgFlyLineBean);
                    System.arraycopy(lineBytes, 0, flyLine, 3, lineBytes.length);
                    // Same frame layout and checksum as the circle packet: three header bytes, a
                    // 12-byte payload, and the XOR of bytes 1 to 14 in the last byte.
                    flyLine[15] = (byte) (flyLine[1] ^ flyLine[2] ^ flyLine[3] ^ flyLine[4] ^
                            flyLine[5] ^ flyLine[6] ^ flyLine[7] ^ flyLine[8] ^
                            flyLine[9] ^ flyLine[10] ^ flyLine[11] ^ flyLine[12] ^
                            flyLine[13] ^ flyLine[14]);
                    MyApplication.getInstance().sendPacket(flyLine);
                    try {
                        // An interrupt only prints the trace, and the loop carries on to the next
                        // point without the pause.
                        sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
