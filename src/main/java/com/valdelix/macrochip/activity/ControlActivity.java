/*
 * Drives the remote-control flight screen: it lays out the live camera view and the flight map,
 * and routes button taps, function-popup choices and drone reports into actions and indicators.
 * Taps reach onClick or the popup listener built in setupListeners, and these start or stop
 * tracking, gesture capture, follow mode, recording, return-home and gimbal moves through the
 * shared fields inherited from FlightMapActivity. Drone reports arrive by key in onFrameData and
 * update the battery, GPS, flight-state and alert views, while onOtherMessage handles delayed
 * handler messages that undo temporary states. onCreate must bind the views and build
 * functionPopup before the listeners and unit labels are set up.
 */
package com.valdelix.macrochip.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import app.control.StreamPlayer;
import app.control.YuvFrameProcessor;
import app.drone.alerts.AppSettings;
import app.drone.alerts.ByteConverter;
import app.drone.alerts.GimbalSmoother;
import app.drone.alerts.SoundPlayer;
import app.drone.alerts.StatusPoller;
import app.drone.alerts.UnitConverter;
import app.flight.DroneApplication;
import app.flight.FlightMapActivity;
import app.flight.settings.FlightLimitFragment;
import app.lifecycle.RecordStateListener;
import app.lifecycle.ToggleListener;
import app.player.RecordManager;
import app.media.core.render.filter.type.FilterType;
import app.ui.AppContext;

import com.bravetra.activity.MediaActivity;
import com.sj.baselibrary.view.DroneAngleView;
import com.sj.baselibrary.view.FilterPopup;
import com.sj.baselibrary.view.FlyMapView;
import com.sj.baselibrary.view.PhotoAnimView;
import com.sj.baselibrary.view.SlideUnlockDialog;
import com.sj.baselibrary.view.TabsFragment;
import com.sj.baselibrary.view.VerticalSeekBar;
import com.sj.baselibrary.view.VoltageSeekBar;
import com.sj.convert.model.FlyInfo;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.LocationHelper;
import com.valdelix.baselibrary.utils.VLog;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.app.MyApplication;
import com.valdelix.macrochip.ruko.drone.R;
import com.valdelix.macrochip.view.FunctionPopupWindow;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * 功能：遥控界面
 */
public class ControlActivity extends FlightMapActivity {

    /**
     * GPS status icons picked by the inherited gpsLevel in the 4032 report, so gpsLevel must stay
     * within 0 to 3 or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] gpsIcons = new int[]{R.drawable.ic_gps_0, R.drawable.ic_gps_2,
            R.drawable.ic_gps_4, R.drawable.ic_gps_5};

    /**
     * View fields injected by ButterKnife.bind in onCreate; they are null until that call returns.
     */
    RelativeLayout topLayout;
    LinearLayout leftLayout, ptzLayout;
    Chronometer videoTimeChronometer;
    ImageButton showAngleBtn, windowsBtn;
    TextView heightTv, heightUnitTv, horizontalSpeedTv, horizontalSpeedUnitTv,
            distanceTv, distanceUnitTv, verticalSpeedTv, verticalSpeedUnitTv,
            planeAlertTv, remoteControlTv, planeVoltageTv;
    VoltageSeekBar voltageSeekBar;
    ImageView remoteControlVIv, planeVoltageIv, more, gpsStatusIv;
    CustomButton backBtn, functionBtn, goHomeBtn, cameraShut, audioBtn,
            albumBtn, ptzBtn;
    VerticalSeekBar ptzSeekBar;
    LinearLayout sdStreamLayout;

    /**
     * Last displayed drone battery voltage; it starts at 100 so that the first real reading counts
     * as a drop and gets shown, and it is reset to 100 on disconnect.
     */
    private float lastPlaneVoltage = 100.0f;
    /**
     * Set by the 4030 low-power report and cleared on disconnect; while it is true, follow mode
     * cannot be switched on.
     */
    private boolean planeVoltageLow = false;
    /**
     * Last displayed remote battery voltage; only readings below it update the view, and it is
     * forced to 0 while the remote signal is lost so that readings are ignored until message 5032
     * restores it to 100.
     */
    private float lastRemoteVoltage = 100.0f;
    /**
     * Counts 4030 requests for settings, so that the settings are sent only on every fiftieth
     * request.
     */
    private int settingsSentCount = 0;
    /**
     * Set by the 4029 flight-state reports; it hides the track and follow entries in the function
     * popup while the drone flies a route.
     */
    private boolean flying = false;
    /**
     * Copied from the text-hint setting in refreshUnits; drone alert text is shown only when it is
     * true.
     */
    private boolean planeAlertEnabled = false;
    /**
     * Set when a lost-signal alert arrives and cleared by message 5032 five seconds later; while
     * set it suppresses the go-home icon change and alerts that start with 33.
     */
    private boolean hasLostRemoteSignal = false;
    /**
     * When true, drone reports move the gimbal seek bar; a manual gimbal step clears it for two
     * seconds so the report does not overwrite the user's value.
     */
    private boolean ptzAutoSync = true;

    /**
     * Function menu popup, created in onCreate before setupListeners, which attaches its listeners
     * to it.
     */
    private FunctionPopupWindow functionPopup;
    /**
     * Filter picker, built on first use and reused after that.
     */
    private FilterPopup optionDialog;

    /**
     * Wires the function popup and the map's send-point button. Every branch reads or writes the
     * popup's on/off flags, which onDismiss later reads to choose the function button icon.
     */
    private void setupListeners() {
        // The map's send-point button goes through the activity's onClick, where the
        // send_point_btn case calls sendPoint.
        flyMapView.setOnSendPointClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlActivity.this.onClick(v);
            }
        });
        functionPopup.setFunctionListener(new FunctionPopupWindow.OnFunctionClickListener() {
            @Override
            public void onFunctionClick(int res) {
                switch (res) {
                    case R.id.fly_line_btn:
                        // windowsBtn's tag holds the layout mode: 0 shows the camera full screen
                        // with a small map, 1 shows the map full screen with a small camera.
                        // Fly-line mode needs the map large, so it switches to mode 1 only when
                        // not already there.
                        if ((Integer) windowsBtn.getTag() != 1) {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) flyMapView.getLayoutParams();
                            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
                            lp.leftMargin = 0;
                            lp.bottomMargin = 0;
                            flyMapView.setLayoutParams(lp);

                            // Shrinks the camera to a 142 by 80 dp inset, 13 dp from the left and
                            // bottom edges, converted to pixels for this screen.
                            FrameLayout.LayoutParams smallParams = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
                            smallParams.gravity = Gravity.BOTTOM;
                            smallParams.width = ViewUtils.dpToPx(asContext(), 142.0f);
                            smallParams.height = ViewUtils.dpToPx(asContext(), 80.0f);
                            smallParams.leftMargin = ViewUtils.dpToPx(asContext(), 13.0f);
                            smallParams.bottomMargin = ViewUtils.dpToPx(asContext(), 13.0f);
                            cameraView.setLayoutParams(smallParams);
                            flyMapView.setFullScreen(true);

                            // Each bringToFront moves that child to the end of rootLayout's child
                            // list, so it is drawn last. This sequence reorders children by
                            // position, so it depends on how many children rootLayout has and in
                            // what order.
                            rootLayout.getChildAt(3).bringToFront();
                            rootLayout.getChildAt(0).bringToFront();
                            rootLayout.getChildAt(0).bringToFront();
                            rootLayout.getChildAt(0).bringToFront();
                            rootLayout.getChildAt(0).bringToFront();
                            ViewUtils.hide(sdStreamLayout);

                            windowsBtn.setTag(1);
                            showAngleBtn.setVisibility(View.VISIBLE);
                            // If the angle view was covering the small inset, it is closed and
                            // both the map and the camera are shown again.
                            if (ViewUtils.isVisible(angleView)) {
                                angleView.setVisibility(View.GONE);
                                flyMapView.setVisibility(View.VISIBLE);
                                cameraView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Fly-line mode hides the flight and capture buttons; the windows_btn
                        // branch of onClick shows them again.
                        flyMapView.setFlyLineMode(true);
                        flyMapView.moveToMyLocation();
                        ViewUtils.hide(toFlyBtn, goHomeBtn, functionBtn, cameraShut, shutBtn, albumBtn, audioBtn);
                        break;
                    case R.id.follow_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            break;
                        }
                        // The follow button is a toggle: if locationThread is already enabled, the
                        // tap turns follow mode off without any checks.
                        if (locationThread.isEnabled()) {
                            locationThread.setEnabled(false);
                            functionPopup.setFollowOn(false);

                        } else {
                            if (planeVoltageLow) {
                                showToast(R.string.low_power_hint);
                                break;
                            }
                            // With no phone location yet, the distance check is skipped and only
                            // the accuracy check decides.
                            if (locationThread.getLocation() != null) {
                                double distance = LocationHelper.distance(locationThread.getLocation().getLongitude(),
                                        locationThread.getLocation().getLatitude(), droneLongitude, droneLatitude);
                                // Follow is refused when this distance to the home point is over
                                // 50 or accuracy is over 10, in the units LocationHelper and
                                // locationThread return.
                                if (distance > 50) {
                                    showToast(R.string.gps_follow_far_away);
                                    break;
                                }
                            }
                            if (locationThread.getAccuracy() > 10) {
                                showToast(R.string.weak_satellite_signal);
                                break;
                            }
                            locationThread.setEnabled(true);
                            functionPopup.setFollowOn(true);
                        }
                        break;
                    case R.id.track_btn:
                        // Tracking checks the library connection through DroneApplication, not the
                        // MyApplication connection that the other entries use.
                        if (!DroneApplication.getInstance().isLibConnected()) {
                            showToast(R.string.text_no_connect);
                            break;
                        }
                        // A null trackProcessor means tracking is off. Turning it on needs a
                        // slide-to-unlock confirmation, and only the unlock callback creates and
                        // starts the processor.
                        if (trackProcessor == null) {
                            final SlideUnlockDialog dialog = new SlideUnlockDialog(asContext());
                            dialog.setIcon(R.drawable.ic_unlock_track);
                            dialog.setTitle(R.string.tips);
                            dialog.setHintRes(R.string.track_dialog_message);
                            dialog.setSlideTextRes(R.string.track_dialog_slide);
                            dialog.setUnlockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onUnlock() {
                                    dialog.dismiss();
                                    // The processor reports back through messageHandler;
                                    // rectSelectView accepts touches so a target box can be drawn,
                                    // and resetFlightState runs before tracking takes over.
                                    trackProcessor = new YuvFrameProcessor(messageHandler);
                                    trackProcessor.start();
                                    functionPopup.setTrackOn(true);
                                    functionBtn.setImageResource(R.drawable.icon_function_track);
                                    rectSelectView.setTouch(true);
                                    resetFlightState();
                                }
                            });
                            dialog.show();
                        } else {
                            // Stopping tracking ends the processor, disables box drawing, clears
                            // the gimbal smoothing offset and sets the control thread's rate back
                            // to 64; messages 5014 and 5011 are then posted 200 ms and 1000 ms
                            // later. The same teardown runs when return-home is confirmed.
                            trackProcessor.terminate();
                            trackProcessor = null;
                            functionPopup.setTrackOn(false);
                            rectSelectView.setTouch(false);
                            GimbalSmoother.resetOffset();
                            if (controlThread != null) {
                                controlThread.setRate(64);
                            }
                            messageHandler.sendEmptyMessageDelayed(5014, 200);
                            messageHandler.sendEmptyMessageDelayed(5011, 1000);
                        }
                        break;
                    case R.id.zoom_btn:
                        toggleZoom();
                        break;
                    case R.id.music_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            break;
                        }
                        // Hides the main content and pauses the map while the music view is on
                        // screen.
                        contentView.setVisibility(View.GONE);
                        musicPlayView.setVisibility(View.VISIBLE);
                        // addView throws if musicPlayView still has a parent, so it has to be
                        // detached from rootLayout before this button is used again.
                        rootLayout.addView(musicPlayView);
                        flyMapView.setVisibility(View.GONE);
                        flyMapView.pause();
                        break;
                    case R.id.vr_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            break;
                        }
                        // RecordManager decides whether recording starts or stops, and the popup's
                        // VR flag is updated only from its callbacks, so it follows the actual
                        // state.
                        RecordManager.toggleRecording(ControlActivity.this, new ToggleListener() {
                            @Override
                            public void onStopped() {
                                functionPopup.setVrOn(false);
                            }

                            @Override
                            public void onStarted() {
                                functionPopup.setVrOn(true);
                            }
                        });
                        break;
                    case R.id.gesture_video_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            break;
                        }
                        // Gesture video and gesture photo share the single gesturePlayer: mode 0
                        // is used by this entry and mode 1 by gesture photo. If either is running,
                        // a tap on either entry terminates the player.
                        if (gesturePlayer == null) {
                            final SlideUnlockDialog dialog = new SlideUnlockDialog(asContext());
                            dialog.setTitle(R.string.tips);
                            dialog.setHintRes(R.string.hand_tip);
                            dialog.setSlideTextRes(R.string.detector_hand_dialog_message);
                            dialog.setUnlockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onUnlock() {
                                    dialog.dismiss();
                                    // Created only after the user slides to unlock; the player
                                    // posts its results to messageHandler.
                                    gesturePlayer = new StreamPlayer(messageHandler);
                                    gesturePlayer.setMode(0);
                                    gesturePlayer.start();
                                    functionPopup.setGestureVideoOn(true);
                                    functionBtn.setImageResource(R.drawable.icon_function_gesture_video);
                                }
                            });
                            dialog.show();
                        } else {
                            // Turns off only the video flag. If the player had been started in
                            // photo mode, the popup's photo flag stays set.
                            gesturePlayer.terminate();
                            gesturePlayer = null;
                            functionPopup.setGestureVideoOn(false);
                        }
                        break;
                    case R.id.gesture_photo_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            break;
                        }
                        if (gesturePlayer == null) {
                            final SlideUnlockDialog dialog = new SlideUnlockDialog(asContext());
                            dialog.setTitle(R.string.tips);
                            dialog.setHintRes(R.string.hand_tip);
                            dialog.setSlideTextRes(R.string.detector_hand_dialog_message);
                            dialog.setUnlockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onUnlock() {
                                    dialog.dismiss();
                                    gesturePlayer = new StreamPlayer(messageHandler);
                                    gesturePlayer.setMode(1);
                                    gesturePlayer.start();
                                    functionPopup.setGesturePhotoOn(true);
                                    functionBtn.setImageResource(R.drawable.icon_function_gesture);
                                }
                            });
                            dialog.show();
                        } else {
                            gesturePlayer.terminate();
                            gesturePlayer = null;
                            functionPopup.setGesturePhotoOn(false);
                        }
                        break;
                    case R.id.filter_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            break;
                        }
                        // The popup and its listener are built once and kept in optionDialog; each
                        // selection is passed straight to RecordManager.setFilter.
                        if (optionDialog == null) {
                            optionDialog = new FilterPopup(asContext());
                            optionDialog.setOnFilterSelectedListener(new FilterPopup.OnFilterSelectedListener() {
                                @Override
                                public void onFilterSelected(FilterType type) {
                                    RecordManager.setFilter(type);
                                }
                            });
                        }
                        // backBtn is the anchor view for the popup.
                        optionDialog.showPopup(backBtn);
                        break;
                    case R.id.ptz_angle_btn:
                        // Toggles the gimbal slider panel and keeps the popup's flag matching its
                        // visibility.
                        if (ViewUtils.isVisible(ptzLayout)) {
                            functionPopup.setPtzAngleOn(false);
                            ptzLayout.setVisibility(View.GONE);
                        } else {
                            functionPopup.setPtzAngleOn(true);
                            ptzLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });
        // When the popup closes, the function button shows the first active mode in this order:
        // gesture photo, gesture video, track, follow, and the plain icon if none is set.
        functionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                VLog.logInfo("----onDismiss---");
                if (functionPopup.isGesturePhotoOn()) {
                    functionBtn.setImageResource(R.drawable.icon_function_gesture);
                } else if (functionPopup.isGestureVideoOn()) {
                    functionBtn.setImageResource(R.drawable.icon_function_gesture_video);
                } else if (functionPopup.isTrackOn()) {
                    functionBtn.setImageResource(R.drawable.icon_function_track);
                } else if (functionPopup.isFollowOn()) {
                    functionBtn.setImageResource(R.drawable.icon_function_gps_follow);
                } else {
                    functionBtn.setImageResource(R.drawable.icon_function);
                }
            }
        });
    }


    /**
     * Looks up views that the base class declares, then sets the starting tags: audio recording
     * off and layout mode 0. It must run after ButterKnife.bind, because audioBtn and windowsBtn
     * are injected there.
     */
    private void bindViews() {
        countdownView = findViewById(R.id.hand_count_down_tv);
        angleView = findViewById(R.id.angle_view);
        shutBtn = findViewById(R.id.shut_btn);
        photoAnimView = findViewById(R.id.photo_anim_view);
        progressText = findViewById(R.id.photo_receive_tv);
        statusText = findViewById(R.id.stream_tv);
        toFlyBtn = findViewById(R.id.to_fly_btn);
        statusLabel = findViewById(R.id.sd_stream_tv);

        audioBtn.setTag(false);
        windowsBtn.setTag(0);
    }

    /**
     * Starts or stops video recording and updates the controls accordingly.
     */
    private void toggleVideoRecording(boolean mode) {
        // mode true asks startRecordFlow to start and false to stop; the audio tag decides whether
        // sound is recorded. The recording flag and the button states are set only in the
        // callbacks.
        startRecordFlow(mode, (Boolean) audioBtn.getTag(), new RecordStateListener() {
            @Override
            public void onStart() {
                // While the microphone is in use, app sounds are switched off; onStop switches
                // them back on.
                if ((Boolean) audioBtn.getTag()) SoundPlayer.setEnabled(false);
                SoundPlayer.playSoundResource(asContext(), R.raw.video_rec);
                recording = true;
                // Album, mode switch and audio buttons are disabled during recording, so neither
                // the capture mode nor the audio setting can change mid-recording.
                ViewUtils.setViewEnabled(albumBtn, false);
                ViewUtils.setViewEnabled(cameraShut, false);
                ViewUtils.setViewEnabled(audioBtn, false);
                videoTimeChronometer.setVisibility(View.VISIBLE);
                // The chronometer counts from the moment recording starts; elapsedRealtime keeps
                // it correct across clock changes.
                videoTimeChronometer.setBase(SystemClock.elapsedRealtime());
                videoTimeChronometer.start();
                // StatusPoller polls only while recording, from onStart to onStop.
                StatusPoller.startPolling();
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
            }
        });
    }

    /**
     * Show information based on units
     */
    private void refreshUnits() {
        // Re-reads the user settings. It runs in onCreate and again each time the settings sheet
        // closes, so changes take effect without restarting the screen.
        AppSettings sp = AppSettings.getInstance();
        planeAlertEnabled = sp.isTextHintShown();
        alertFilter.setSpeakEnabled(sp.isAudioOpen());
        unit = sp.getUnit();
        // Alert text is hidden here when alerts are disabled; it is shown again only when a new
        // alert arrives.
        if (!planeAlertEnabled) planeAlertTv.setVisibility(View.GONE);
        // Unit code 15 labels distance and height in m with horizontal speed in km/h, 10 uses m
        // and m/s throughout, and 5 uses ft and ft/s. Any other value leaves the labels as they
        // were.
        switch (unit) {
            case 15:
                distanceUnitTv.setText("m");
                heightUnitTv.setText("m");
                horizontalSpeedUnitTv.setText("km/h");
                verticalSpeedUnitTv.setText("m/s");
                break;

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
        }
        // flyMapView can still be null here, so the fly-line setting is applied only once the map
        // exists.
        if (flyMapView != null) {
            flyMapView.setShowToFlyLine(sp.isFlyLineShown());
        }
    }

    /**
     * Click event listeners for various buttons.
     *
     * @param view
     */
    @OnClick
    @SuppressLint("CheckResult")
    void onClick(View view) {
        // ButterKnife binds this handler for taps, and setupListeners routes the map's send-point
        // button here as well.
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.camera_shut:
                // videoMode true shows icon_camera, and the shutter then takes the takePhoto
                // path. False shows icon_video, and the shutter toggles recording.
                videoMode = !videoMode;
                cameraShut.setBackgroundResource(videoMode ? R.drawable.icon_camera : R.drawable.icon_video);
                break;
            case R.id.shut_btn:
                // Both photo and video need a live connection. The status and capacity request is
                // sent before every shot or recording toggle.
                if (!MyApplication.getInstance().isConnected()) {
                    showToast(R.string.text_no_connect);
                    break;
                }
                StatusPoller.requestStatusAndCapacity();
                if (videoMode) {
                    takePhoto();
                } else {
                    // The assignment flips recording first and passes the new value, so true
                    // starts recording and false stops it; the callbacks in toggleVideoRecording
                    // then set the flag again.
                    toggleVideoRecording(recording = !recording);
                }
                break;
            case R.id.sd_stream_tv:
                toggleSdStream();
                break;
            case R.id.album_btn:
                // Opens the media screen and closes this one.
                startActivity(MediaActivity.createIntent(
                        asContext(), ControlActivity.class, AppContext.mediaDir));
                finish();
                break;
            case R.id.audio_btn:
                // The audio button's tag holds whether sound is recorded. The microphone
                // permission is requested only when it is switched on, and the tag becomes true
                // only if the permission is granted.
                if (!(boolean) audioBtn.getTag()) {
                    // 动态申请录音权限
                    RxPermissions requester = new RxPermissions(this);
                    // The result is handled on the main thread because the callback updates views;
                    // a denial or an error both show the same message.
                    requester.request(Manifest.permission.RECORD_AUDIO)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) {
                                    if (aBoolean) {
                                        audioBtn.setImageResource(R.drawable.ic_audio_on);
                                        audioBtn.setTag(true);
                                    } else showToast("No permissions!");
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    VLog.logError(throwable);
                                    showToast("No permissions!");
                                }
                            });
                } else {
                    audioBtn.setImageResource(R.drawable.ic_audio_off);
                    audioBtn.setTag(false);
                }
                break;
            case R.id.more:
                // The settings sheet is created on every tap. When it closes, unit labels and
                // alert settings are reloaded and the no-fly zones are redrawn.
                TabsFragment fragment = new TabsFragment();
                fragment.setDismissListener(new TabsFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                        refreshUnits();
                        flyMapView.refreshNoFlyZone();
                    }
                });
                fragment.show(getSupportFragmentManager(), "setting");
                break;
            case R.id.ptz_up_btn:
                // Up lowers the seek bar value and down raises it, each by 5 within 0 and the
                // maximum. For example, progress 40 becomes 35, and that value is sent as the
                // gimbal angle.
                if (ptzSeekBar.getProgress() > 0) {
                    ptzAutoSync = false;
                    ptzSeekBar.setProgress(ptzSeekBar.getProgress() - 5);
                    DroneApplication.setPtzAngle(ptzSeekBar.getProgress());
                    // Removing the pending 5033 first means repeated taps restart the 2-second
                    // window, so auto-sync resumes only 2 seconds after the last tap.
                    messageHandler.removeMessages(5033);
                    messageHandler.sendEmptyMessageDelayed(5033, 2000);
                }
                break;
            case R.id.ptz_down_btn:
                if (ptzSeekBar.getProgress() < ptzSeekBar.getMax()) {
                    ptzAutoSync = false;
                    ptzSeekBar.setProgress(ptzSeekBar.getProgress() + 5);
                    DroneApplication.setPtzAngle(ptzSeekBar.getProgress());
                    messageHandler.removeMessages(5033);
                    messageHandler.sendEmptyMessageDelayed(5033, 2000);
                }
                break;
            case R.id.to_fly_btn:
                toggleTakeoff();
                break;
            case R.id.function_btn:
                // The popup is placed relative to the function button.
                functionPopup.showAt(findViewById(R.id.function_btn));
                break;
            case R.id.go_home_btn:
                if (!MyApplication.getInstance().isConnected()) {
                    showToast(R.string.text_no_connect);
                    break;
                }
                // returningHome toggles: the first tap asks for confirmation, a later tap cancels
                // return-home.
                if (!returningHome) {
                    final SlideUnlockDialog dialog = new SlideUnlockDialog(asContext());
                    dialog.setIcon(R.drawable.ic_unlock_back);
                    dialog.setTitle(R.string.return_title);
                    dialog.setHintRes(R.string.return_mesage);
                    dialog.setSlideTextRes(R.string.return_slide);
                    dialog.setUnlockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onUnlock() {
                            dialog.dismiss();
                            // Confirmed return-home sets the control thread's height value to 1
                            // and also stops tracking, with the same teardown as the track button.
                            returningHome = true;
                            resetFlightState();
                            controlThread.setHeight(1);
                            goHomeBtn.setImageResource(R.drawable.ic_go_home_on);
                            if (trackProcessor != null) {
                                trackProcessor.terminate();
                                showToast(R.string.clear_the_picture_frame);
                            }
                            trackProcessor = null;
                            functionPopup.setTrackOn(false);
                            rectSelectView.setTouch(false);
                            GimbalSmoother.resetOffset();
                            if (controlThread != null) {
                                controlThread.setRate(64);
                            }
                            messageHandler.sendEmptyMessageDelayed(5014, 200);
                            messageHandler.sendEmptyMessageDelayed(5011, 1000);
                        }
                    });
                    dialog.show();
                } else {
                    // Cancelling sets the height value back to 0 and posts message 5011 one second
                    // later.
                    controlThread.setHeight(0);
                    messageHandler.sendEmptyMessageDelayed(5011, 1000);
                    goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                    returningHome = false;
                }
                break;
            case R.id.send_point_btn:
                sendPoint();
                break;
            case R.id.show_angle_btn:
                // The angle view takes the place of whichever view is the small inset: the camera
                // in mode 1 or the map in mode 0. A tap while it is already visible does nothing.
                if (ViewUtils.isVisible(angleView)) {
                    break;
                }
                angleView.setVisibility(View.VISIBLE);
                showAngleBtn.setVisibility(View.GONE);
                if ((Integer) windowsBtn.getTag() == 1) {
                    cameraView.setVisibility(View.GONE);
                } else {
                    flyMapView.setVisibility(View.GONE);
                }
                break;
            case R.id.windows_btn:
                // If the angle view is showing, this tap only closes it and restores both views;
                // the layout switches on the next tap.
                showAngleBtn.setVisibility(View.VISIBLE);
                if (ViewUtils.isVisible(angleView)) {
                    angleView.setVisibility(View.GONE);
                    flyMapView.setVisibility(View.VISIBLE);
                    cameraView.setVisibility(View.VISIBLE);
                    break;
                }
                int mode = (Integer) windowsBtn.getTag();
                mode = mode == 0 ? 1 : 0;
                windowsBtn.setTag(mode);
                // Advanced popup entries are hidden while the map is full screen.
                functionPopup.setAdvancedHidden(mode == 1);
                if (mode == 1) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) flyMapView.getLayoutParams();
                    lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    lp.leftMargin = 0;
                    lp.bottomMargin = 0;
                    flyMapView.setLayoutParams(lp);

                    FrameLayout.LayoutParams smallParams = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
                    smallParams.gravity = Gravity.BOTTOM;
                    smallParams.width = ViewUtils.dpToPx(this, 142.0f);
                    smallParams.height = ViewUtils.dpToPx(this, 80.0f);
                    smallParams.leftMargin = ViewUtils.dpToPx(this, 13.0f);
                    smallParams.bottomMargin = ViewUtils.dpToPx(this, 13.0f);
                    cameraView.setLayoutParams(smallParams);
                    flyMapView.setFullScreen(true);

                    rootLayout.getChildAt(3).bringToFront();
                    rootLayout.getChildAt(0).bringToFront();
                    rootLayout.getChildAt(0).bringToFront();
                    rootLayout.getChildAt(0).bringToFront();
                    rootLayout.getChildAt(0).bringToFront();
                    ViewUtils.hide(sdStreamLayout);
                } else {
                    // Mode 0 gives the camera the full screen and moves the map into the 142 by 80
                    // dp inset, the reverse of mode 1.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
                    lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    lp.leftMargin = 0;
                    lp.bottomMargin = 0;
                    cameraView.setLayoutParams(lp);

                    FrameLayout.LayoutParams smallParams = (FrameLayout.LayoutParams) flyMapView.getLayoutParams();
                    smallParams.gravity = Gravity.BOTTOM;
                    smallParams.width = ViewUtils.dpToPx(this, 142.0f);
                    smallParams.height = ViewUtils.dpToPx(this, 80.0f);
                    smallParams.leftMargin = ViewUtils.dpToPx(this, 13.0f);
                    smallParams.bottomMargin = ViewUtils.dpToPx(this, 13.0f);
                    flyMapView.setLayoutParams(smallParams);
                    flyMapView.setFullScreen(false);

                    // Two moves here, against five in mode 1, because each mode reorders
                    // rootLayout's children differently.
                    rootLayout.getChildAt(0).bringToFront();
                    rootLayout.getChildAt(3).bringToFront();
                    ViewUtils.show(sdStreamLayout);
                }
                flyMapView.moveToMyLocation();
                // Shows again the buttons that fly-line mode hid.
                ViewUtils.show(toFlyBtn, goHomeBtn, functionBtn, cameraShut, shutBtn, albumBtn, audioBtn);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cameraView comes from the base class and is used here before setContentView.
        cameraView.setBackgroundResource(R.drawable.img_control_bg);
        cameraView.getBackground().setAlpha(255);
        setContentView(R.layout.activity_control_f);
        // Views must be injected before bindViews and refreshUnits touch them, and functionPopup
        // must exist before setupListeners attaches listeners to it.
        ButterKnife.bind(this);

        functionPopup = new FunctionPopupWindow(asContext());
        bindViews();
        setupListeners();
        refreshUnits();

        // Bluetooth is enabled and broadcasting started only if initBluetooth succeeds; onDestroy
        // stops the broadcast.
        if (MyApplication.getInstance().initBluetooth()) {
            MyApplication.getInstance().enableBluetooth();
            MyApplication.getInstance().startBroadcast();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().stopBroadcast();
    }

    @Override
    protected void onPause() {
        // Stops a running recording before the activity pauses, so the recording flow ends while
        // the screen is still in front.
        if (recording) {
            toggleVideoRecording(false);
        }
        super.onPause();
    }

    /**
     * Handles data reported by the drone, selected by its key.
     */
    @Override
    public void onFrameData(int key, byte[] data) {
        // The base class handles each report first; this override then updates only this screen's
        // views.
        super.onFrameData(key, data);
        int index;
        switch (key) {
            case 208:
                // For key 208 the first byte is a record command: 32 stops a running recording,
                // and 16 starts one by switching to video mode and pressing the shutter. Other
                // values are only logged.
                index = data[0];
                VLog.logInfo("录像 " + index);
                if (index == 32 && recording) {
                    toggleVideoRecording(false);
                } else if (index == 16 && !recording) {
                    videoMode = false;
                    cameraShut.setBackgroundResource(R.drawable.icon_video);
                    shutBtn.callOnClick();
                }
                break;
            case 209:
                // Key 209 takes a photo, but only when no recording is running and the shutter is
                // enabled.
                if (!recording && shutBtn.isEnabled()) {
                    videoMode = true;
                    cameraShut.setBackgroundResource(R.drawable.icon_camera);
                    shutBtn.callOnClick();
                }
                break;
            case 215:
                // Voltage is compared against the last shown value, so the display only moves down
                // while connected and small upward changes never appear.
                float voltage = ByteConverter.unsignedTenths(data[0]);
                if (lastPlaneVoltage > voltage) {
                    float batteryCapacity;
                    // Piecewise linear map from voltage to charge. Example: 11.7 falls in the
                    // second band, 0.5 + (0.3 / 0.6) × 0.3 = 0.65, which picks ic_plane_v_2 and
                    // sets progress 65. At 12.6 the first band gives 1.0; at 10.6 or below the
                    // charge is 0.01.
                    if (voltage > 12.0f) {
                        batteryCapacity = 0.8f + (voltage - 12.0f) / 0.6000004f * 0.2f;
                    } else if (voltage > 11.4f && voltage <= 12.0f) {
                        batteryCapacity = 0.5f + (voltage - 11.4f) / 0.6000004f * 0.3f;
                    } else if (voltage > 11.1f && voltage <= 11.4f) {
                        batteryCapacity = 0.1f + (voltage - 11.1f) / 0.29999924f * 0.4f;
                    } else if (voltage > 10.6f && voltage <= 11.1f) {
                        batteryCapacity = (voltage - 10.6f) / 0.5f * 0.1f;
                    } else {
                        batteryCapacity = 0.01f;
                    }
                    // Limits the charge to the range 0.01 to 1 before it is used for the icon and
                    // the seek bar.
                    batteryCapacity = batteryCapacity > 1.0f ? 1.0f : batteryCapacity;
                    batteryCapacity = batteryCapacity <= 0.0f ? 0.01f : batteryCapacity;
                    // Below 0.25 no branch matches, so the icon keeps its previous image. The
                    // empty-battery icon is set only by the 4030 low-power report.
                    if (batteryCapacity >= 0.75) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_3);
                    } else if (batteryCapacity >= 0.5) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_2);
                    } else if (batteryCapacity >= 0.25) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_1);
                    }
                    voltageSeekBar.setProgress((int) (batteryCapacity * 100.0f));
                    planeVoltageTv.setText(String.format("%sV", voltage));
                    lastPlaneVoltage = voltage;
                    FileLogger.log(String.format("飞机电压：%s 遥控器电压：%s", voltage, lastRemoteVoltage));
                }
                break;
            case 216:
                // A zero voltage is skipped, and so is any reading while lastRemoteVoltage is 0
                // after a lost signal, because nothing is below 0.
                voltage = ByteConverter.unsignedTenths(data[0]);
                if (voltage != 0 && lastRemoteVoltage > voltage) {
                    float remoteControlBatteryCapacity;
                    // Same kind of band map for the remote battery. Example: 3.9 V gives 0.6 +
                    // (0.1 / 0.2) × 0.3 = 0.75, which selects ic_remote_control_3.
                    if (voltage > 4.0f) {
                        remoteControlBatteryCapacity = 0.9f + (voltage - 4.0f) / 0.2800002f * 0.1f;
                    } else if (voltage > 3.8f && voltage <= 4.0f) {
                        remoteControlBatteryCapacity = 0.6f + (voltage - 3.8f) / 0.20000005f * 0.3f;
                    } else if (voltage > 3.58 && voltage <= 3.8) {
                        remoteControlBatteryCapacity = 0.2f + (voltage - 3.58f) / 0.22000003f * 0.4f;
                    } else if (voltage > 3.35 && voltage <= 3.58) {
                        remoteControlBatteryCapacity = (voltage - 3.35f) / 0.23000002f * 0.2f;
                    } else {
                        remoteControlBatteryCapacity = 0.01f;
                    }
                    remoteControlBatteryCapacity = remoteControlBatteryCapacity > 1.0f ? 1.0f : remoteControlBatteryCapacity;
                    remoteControlBatteryCapacity = Math.max(remoteControlBatteryCapacity, 0.0f);
                    // The relay offset changes only the shown and stored voltage; the charge has
                    // already been computed from the raw value.
                    if (DroneApplication.isRelaySupported()) {
                        voltage += 0.1;
                    }
                    remoteControlTv.setText(String.format(Locale.getDefault(), "%.1fV", voltage));
                    if (remoteControlBatteryCapacity >= 0.8) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_4);
                    } else if (remoteControlBatteryCapacity >= 0.6) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_3);
                    } else if (remoteControlBatteryCapacity >= 0.4) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_2);
                    } else if (remoteControlBatteryCapacity >= 0.2) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_1);
                    } else {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_0);
                        // The blink starts only if no animation is running, so repeated low
                        // readings do not restart it.
                        if (remoteControlVIv.getAnimation() == null) {
                            remoteControlVIv.startAnimation(createBlinkAnimation());
                            remoteControlTv.startAnimation(createBlinkAnimation());
                        }
                    }
                    lastRemoteVoltage = voltage;
                }
                break;
            case 4032:
                // gpsLevel is set by the base class before this key is passed on here.
                gpsStatusIv.setImageResource(gpsIcons[gpsLevel]);
                break;
            case 4029:
                // The first byte is the route-flight state: 1 and 2 mark flying, 3 and 4 reset the
                // map and mark landed, 5 marks not flying. Other values leave flying unchanged.
                int mode = data[0];
                switch (mode) {
                    case 1:
                        VLog.logInfo("飞机收到数据");
                        flying = true;
                        break;
                    case 2:
                        VLog.logInfo("开始飞行");
                        showToast(getString(R.string.begin_flying));
                        flying = true;
                        break;
                    case 3:
                        VLog.logInfo("飞行中断");
                        showToast(getString(R.string.flight_interruption));
                        flyMapView.reset();
                        flying = false;
                        break;
                    case 4:
                        VLog.logInfo("飞行完成");
                        showToast(getString(R.string.flight_complete));
                        flyMapView.reset();
                        flying = false;
                        break;
                    case 5:
                        VLog.logInfo("不适合飞行");
                        showToast(getString(R.string.unsuitable_flying));
                        flying = false;
                        break;
                }
                // Track and follow entries are hidden for as long as the drone flies the route.
                if (functionPopup != null) {
                    functionPopup.setTrackFollowHidden(flying);
                }
                break;
            case 4030:
                mode = data[0];
                // Mode 0 confirms that the drone received the settings, so they are saved locally.
                // Mode 1 is a request for them, and mode 15 reports low battery.
                if (mode == 0) {
                    VLog.logInfo("飞机收到设置数据");
                    FlightLimitFragment.getInstance().saveSettings();
                    showToast(R.string.set_successfully);
                } else if (mode == 1) {
                    VLog.logInfo("情求发送设置数据");
                    // The settings are sent when the counter reaches 50. Starting from 0, the
                    // first send happens on the 51st request; the counter then goes to 0 and then
                    // 1, so later sends come every 50 requests.
                    if (settingsSentCount == 50) {
                        FlightLimitFragment.getInstance().sendSettings();
                        settingsSentCount = 0;
                    }
                    settingsSentCount++;
                } else if (mode == 15) {
                    VLog.logInfo("飞机低电");
                    // Low power switches the battery display to its low state, starts the blink
                    // once, and shrinks the map's warning radius from 300 to 30; disconnect
                    // restores 300.
                    voltageSeekBar.enableLowPower();
                    planeVoltageLow = true;
                    planeVoltageIv.setImageResource(R.drawable.ic_plane_v_0);
                    if (planeVoltageIv.getAnimation() == null) {
                        planeVoltageIv.startAnimation(createBlinkAnimation());
                        planeVoltageTv.startAnimation(createBlinkAnimation());
                    }
                    FlyMapView.warningRadius = 30;
                }
                break;
            case 4027:
                try {
                    // The payload is decoded as GB2312 text. Its first two characters select the
                    // branch below, and alertFilter turns it into the alert text.
                    String decodeText = new String(data, "GB2312");
                    String voiceText;
                    // Alerts starting with 31 mean the remote signal was lost: remote voltage is
                    // blanked and blocked, and message 5032 clears that state 5 seconds after the
                    // last such alert.
                    if (decodeText.startsWith("31")) {
                        hasLostRemoteSignal = true;
                        lastRemoteVoltage = 0.0f;
                        remoteControlTv.setText("");
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_no);
                        messageHandler.removeMessages(5032);
                        messageHandler.sendEmptyMessageDelayed(5032, 5000);
                    } else if (decodeText.startsWith("30")) {
                        // 30 shows the go-home icon as active unless the remote signal is lost,
                        // and 34 turns it off.
                        if (!hasLostRemoteSignal) goHomeBtn.setImageResource(R.drawable.ic_go_home_on);
                    } else if (decodeText.startsWith("34")) {
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                    } else {
                        if (decodeText.startsWith("33")) {
                            // Alerts starting with 33 are dropped completely while the remote
                            // signal is lost; break leaves the switch before the text is shown.
                            if (hasLostRemoteSignal) break;
                        }
                    }
                    // Alert text is shown only when alerts are enabled and the filter returns
                    // text. The first two characters are cut off, so the filtered text must be at
                    // least two characters long.
                    voiceText = alertFilter.filterMessage(decodeText);
                    if (planeAlertEnabled && !ByteUtils.isEmpty(voiceText)) {
                        FileLogger.log(voiceText);
                        decodeText = voiceText.substring(2);
                        planeAlertTv.setVisibility(View.VISIBLE);
                        planeAlertTv.setText(decodeText);
                        // Each new alert restarts the 5-second timer; message 5031 then clears and
                        // hides the text.
                        messageHandler.removeMessages(5031);
                        messageHandler.sendEmptyMessageDelayed(5031, 5000);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case AppContext.NOTIFY_DISCONNECTED:
                // Resetting both baselines to 100 lets the first readings after reconnecting pass
                // the drop check. Blinking is stopped so that a fresh low reading can start it
                // again.
                lastPlaneVoltage = 100.0f;
                lastRemoteVoltage = 100.0f;
                FlyMapView.warningRadius = 300;
                planeVoltageLow = false;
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
    }

    /**
     * Handles messages posted to the handler.
     *
     * @param msg
     */
    @Override
    public void onOtherMessage(Message msg) {
        // Only the message codes listed here are handled in this class; the base class handles the
        // rest.
        super.onOtherMessage(msg);
        switch (msg.what) {
            case 5031:
                // Posted 5 seconds after the last alert, so the alert text stays only for that
                // long.
                planeAlertTv.setText("");
                planeAlertTv.setVisibility(View.GONE);
                break;
            case 5032:
                // Ends the lost-signal state, and resets the baseline to 100 so the next remote
                // voltage reading is shown.
                hasLostRemoteSignal = false;
                lastRemoteVoltage = 100.0f;
                break;
            case 5012:
                // Switches to photo mode and presses the shutter through the same path as a tap,
                // including the connection check.
                videoMode = true;
                cameraShut.setBackgroundResource(R.drawable.icon_camera);
                shutBtn.callOnClick();
                break;
            case 180502:
                // Switches to video mode and presses the shutter, which flips the recording flag.
                videoMode = false;
                cameraShut.setBackgroundResource(R.drawable.icon_video);
                shutBtn.callOnClick();
                break;
            case 5033:
                // The end of the 2-second window after a manual gimbal step; drone reports update
                // the seek bar again.
                ptzAutoSync = true;
                return;
        }
    }

    @Override
    protected void onFlightValues(float distance, float altitude, float horizontalSpeed, float verticalSpeed) {
        super.onFlightValues(distance, altitude, horizontalSpeed, verticalSpeed);
        // The take-off button icon follows the isFlying flag on every stats update.
        if (isFlying) {
            toFlyBtn.setImageResource(R.drawable.ic_to_land_off);
        } else {
            toFlyBtn.setImageResource(R.drawable.ic_to_fly_off);
        }
        // Each value is formatted with a short prefix: D for distance, H for height, DS and VS for
        // horizontal and vertical speed.
        distanceTv.setText(UnitConverter.formatWithValue("D %s", distance));
        heightTv.setText(UnitConverter.formatWithValue("H %s", altitude));
        horizontalSpeedTv.setText(UnitConverter.formatWithValue("DS %s", horizontalSpeed));
        verticalSpeedTv.setText(UnitConverter.formatWithValue("VS %s", verticalSpeed));
    }

    @Override
    protected void onFlyInfoUpdate(FlyInfo info) {
        super.onFlyInfoUpdate(info);
        // The gimbal value from the drone moves the seek bar only while the user is not adjusting
        // it.
        if (ptzAutoSync) ptzSeekBar.setProgress(info.getZTP());
    }

    @Override
    protected void onPlaneDisconnected() {
        super.onPlaneDisconnected();
        // Clears the follow and track flags in the popup and turns off the go-home icon; whatever
        // the base class handles is not repeated here.
        functionPopup.setFollowOn(false);
        functionPopup.setTrackOn(false);
        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
    }
}
