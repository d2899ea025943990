/*
 * Runs the flight screen: live camera video with a small flight map, attitude view and status
 * overlays, driven by numbered drone frames and decoded video frames. onFrameData parses each
 * frame code's bytes into the public telemetry fields. It then updates the map, angle view, flight
 * recorder and dialogs, and it detects takeoff and landing transitions. onFrame feeds each video
 * frame to the gesture player and the tracker. messageHandler acts as a main-thread timer: delayed
 * messages end control pulses, step the countdown and photo progress, and clear overlays, and any
 * code it does not handle is passed to onOtherMessage. onCreate registers the EventBus subscriber,
 * the frame listener, the location thread and the control thread, and onDestroy releases them;
 * subclasses react through the empty hook methods.
 */
package app.flight;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.VoiceCue;
import app.flight.settings.FlightLimitFragment;
import app.drone.alerts.AlertFilter;
import app.drone.alerts.AppSettings;
import app.drone.alerts.FlightRecorder;
import app.drone.alerts.GimbalSmoother;
import app.drone.alerts.OrientationSensor;
import app.drone.alerts.PackageChecks;
import app.drone.alerts.PlaneLocationStore;
import app.drone.alerts.SoundPlayer;
import app.drone.alerts.StatusPoller;
import app.drone.alerts.UnitConverter;
import app.control.AttitudeSender;
import app.control.ControlThread;
import app.control.CoordinateSender;
import app.control.HybridControlSender;
import app.control.LocationThread;
import app.control.PositionSender;
import app.control.StreamPlayer;
import app.control.YuvFrameProcessor;
import app.ui.AppContext;
import app.ui.PlayerActivity;
import app.player.RecordManager;
import app.lifecycle.FrameDataListener;
import app.lifecycle.RecordStateListener;
import app.lifecycle.SnapshotListener;
import app.media.photo.CenterMode;
import app.media.photo.PhotoProcessor;
import app.model.ItemSource;

import com.google.gson.Gson;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.music.MusicPlayView;
import com.sj.baselibrary.view.AlphaAdjustPopup;
import com.sj.baselibrary.view.CountdownDialog;
import com.sj.baselibrary.view.DistanceTipDialog;
import com.sj.baselibrary.view.DroneAngleView;
import com.sj.baselibrary.view.DropDownAdjustPopup;
import com.sj.baselibrary.view.FlyMapView;
import com.sj.baselibrary.view.ImageAdjustPopup;
import com.sj.baselibrary.view.LoadingDialog2;
import com.sj.baselibrary.view.OffsetPopup;
import com.sj.baselibrary.view.PhotoAnimView;
import com.sj.baselibrary.view.ProgressAdjustPopup;
import com.sj.baselibrary.view.RectSelectView;
import com.sj.baselibrary.view.ScalePopup;
import com.sj.baselibrary.view.SlideUnlockDialog;
import com.sj.baselibrary.view.StatusImageDialog;
import com.sj.baselibrary.view.StubPopup;
import com.sj.baselibrary.view.TextPopup;
import com.sj.convert.DataUtils;
import com.sj.convert.model.FlyInfo;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.VLog;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.SlideUnLockView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FlightMapActivity extends PlayerActivity implements FrameDataListener, LocationThread.LocationCallback {

    /**
     * Static, so the flying state outlives a single activity instance. Both the 4033 flag window
     * and the 4037 placSt value write it.
     */
    public static boolean isFlying = false;
    /**
     * Longitude and latitude in degrees, written by frame 4034. A value of zero is treated as "no
     * fix", both before setting the map start point and before updating the map.
     */
    public double droneLongitude = 0;
    public double droneLatitude = 0;
    /**
     * Heading from frame 4035. Frame 4034 reads this value when it moves the map marker, so the
     * marker uses the most recent heading received before that position.
     */
    public float droneHeading = 0;
    /**
     * Pitch and roll are raw signed bytes from frame 4036, kept only for the position log line.
     */
    public int pitchAngle = 0;
    public int rollAngle = 0;
    /**
     * Created lazily by startControl, with the subclass chosen by protocol. onDestroy terminates
     * it and sets it to null.
     */
    public ControlThread controlThread;
    /**
     * Shared by the format-confirm dialog, the formatting frames 2020 to 2022 and message 5030.
     * Message 5030 dismisses the dialog and clears this field, so the next 2020 frame builds a new
     * dialog.
     */
    public LoadingDialog2 loadingDialog;
    public LocationThread locationThread;
    public View cameraView;
    public FlyMapView flyMapView;
    public RectSelectView rectSelectView;
    /**
     * Not created here. When a subclass sets it, the tracker receives every video frame and the
     * rectangle picked on rectSelectView. onLanding terminates it.
     */
    public YuvFrameProcessor trackProcessor;
    public FlightRecorder flightRecorder;
    public AlertFilter alertFilter;
    /**
     * Receives each video frame in onFrame together with streamReady. onDestroy terminates it.
     */
    public StreamPlayer gesturePlayer;
    public MusicPlayView musicPlayView;
    /**
     * True while placSt from frame 4037 equals 4. The value is mirrored into flyMapView.
     */
    public boolean pointFlying = false;
    /**
     * These four values stay in the units received, before any conversion, and are forced to zero
     * while not flying.
     */
    public float flightDistance;
    public float flightHeight;
    public float horizontalSpeed;
    public float verticalSpeed;
    public OffsetPopup offsetPopup;
    /**
     * Stick direction flags rebuilt from every 4037 frame. At most one flag of each pair is 1, and
     * a stick value other than 1 or 2 leaves both flags of that pair at 0.
     */
    public int udUp;
    public int udDown;
    public int lrsRight;
    public int lrsLeft;
    public int fbForward;
    public int fbBackward;
    public int lrRight;
    public int lrLeft;
    /**
     * Raw signed byte from frame 4032, used only in the position log line.
     */
    public int gpsLevel;
    /** Sampled by FlightRecorder with the values above; no SJ frame carries them. */
    public int signalStrength, batteryLevel, flightMode;
    /**
     * Becomes true on the first decoded video frame and is passed to the gesture player on every
     * frame after that.
     */
    public boolean streamReady = false;
    protected TextView countdownView;
    protected DroneAngleView angleView;
    protected CustomButton shutBtn;
    protected PhotoAnimView photoAnimView;
    protected TextView progressText;
    protected TextView statusText;
    protected CustomButton toFlyBtn;
    protected TextView statusLabel;
    protected boolean recording;
    protected boolean videoMode;
    protected boolean returningHome;
    // distance tip
    protected DistanceTipDialog distanceTip;
    /**
     * These hold the previous log text, so that FileLogger writes a state or position line only
     * when it differs from the last one.
     */
    protected String lastStateLog;
    protected String lastPositionLog;
    private String lastFlyInfo;
    private StatusImageDialog statusImageDialog;
    /**
     * Ratio between the 1280x720 frame coordinates and the size of rectSelectView. It is computed
     * on the first selection, and 0 means it has not been computed yet. Message 180601 divides by
     * it to map tracker results back to view pixels.
     */
    private double scaleX = 0;
    private double scaleY = 0;
    private TextPopup textPopup;
    private StubPopup stubPopup;
    /**
     * The previous placSt value. It lets a 4037 frame detect the drone leaving the point-flight
     * state (4) and reset the map.
     */
    private int lastPlacSt;
    /**
     * 单位类型
     */
    protected int unit = 10;
    /**
     * Set by the reconnect frame. The next video frame clears it and posts 5037, which resends the
     * flight limit settings once video is flowing again.
     */
    private boolean reconnectPending = false;
    /**
     * 最新的状态标志
     */
    private final List<Byte> recentFlags = new ArrayList<>();
    /**
     * Time of the last accepted capture, used by takePhoto to ignore taps that come less than 800
     * ms apart.
     */
    private long lastCaptureTime;
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //2004 : 通知动画消失
                case 2004: {
                    // Posted once, from the first video frame. It fades the camera view's
                    // background drawable from fully opaque to transparent over 1.5 s, revealing
                    // the video underneath.
                    final Drawable drawable = cameraView.getBackground();
                    ValueAnimator alphaAnimation = ValueAnimator.ofInt(255, 0);
                    alphaAnimation.setDuration(1500);
                    alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (Integer) animation.getAnimatedValue();
                            drawable.setAlpha(value);
                        }
                    });
                    alphaAnimation.start();
                }
                break;
                // This ends the one-second takeoff pulse begun in toggleTakeoff. It re-enables the
                // button and queues one 5011 500 ms later, removing any earlier one first.
                case 5008: {
                    if (controlThread != null) {
                        controlThread.setSpeed(0);
                    }
                    ViewUtils.setViewEnabled(toFlyBtn, true);
                    messageHandler.removeMessages(5011);
                    messageHandler.sendEmptyMessageDelayed(5011, 500);
                }
                break;
                // Ends the one-second landing pulse begun in toggleTakeoff by clearing the turn
                // value. It then re-enables the button and queues 5011 the same way 5008 does.
                case 5009: {
                    if (controlThread != null) {
                        controlThread.setTurn(0);
                    }
                    ViewUtils.setViewEnabled(toFlyBtn, true);
                    messageHandler.removeMessages(5011);
                    messageHandler.sendEmptyMessageDelayed(5011, 500);
                }
                break;
                case 180600: {
                    // Tracking was lost, or the selection was cancelled. Clearing followActive
                    // stops later 180601 results from moving the gimbal, and 5014 clears the
                    // selection box 200 ms after the gimbal is reset.
                    followActive = false;
                    VLog.logError( "跟丢了！！！！");
                    GimbalSmoother.resetOffset();
                    //还原云台角度
                    if (controlThread != null) {
                        controlThread.setRate(64);
                    }
                    messageHandler.sendEmptyMessageDelayed(5014, 200);
                    showToast(StringIds.followLost);
                }
                break;
                case 180601: {
                    // msg.obj holds x, y, width and height in 1280x720 frame coordinates, and a
                    // result with any zero part is ignored. With scaleX = 0.6667, x = 640 becomes
                    // 640 / 0.6667 = 960 view pixels.
                    int[] result = (int[]) msg.obj;
                    if (result[0] != 0 && result[1] != 0 && result[2] != 0 && result[3] != 0) {
                        Rect rect = new Rect();
                        rect.left = (int) (result[0] / scaleX);
                        rect.top = (int) (result[1] / scaleY);
                        rect.right = rect.left + (int) (result[2] / scaleX);
                        rect.bottom = rect.top + (int) (result[3] / scaleY);

                        rectSelectView.setFollowRect(rect);

                        // The gimbal value comes from the horizontal centre of the box, x + width
                        // / 2. The box is drawn even when following is off, but the gimbal is
                        // moved only while followActive is true.
                        int value = GimbalSmoother.computeGimbalValue(result[0] + (result[2] / 2));
                        if (followActive) {
                            //发送云台控制命令
                            if (controlThread != null) {
                                controlThread.setRate(value);
                            }
                        }
                    }
                }
                break;
                case 180602: {
                    VLog.logInfo("跟随耗时：" + msg.obj);
                }
                break;
                case 5012: {
                    // Reached after the countdown's last step. Subclasses handle it first, then
                    // the gesture screen is cleared 1.2 s later.
                    onOtherMessage(msg);
                    messageHandler.sendEmptyMessageDelayed(5013, 1200);
                }
                break;
                // 清除屏幕
                case 5013: {
                    VLog.logInfo( "---clean---");
                    // clean(true) is called on the gesture player, and only when one exists.
                    if (gesturePlayer != null) {
                        gesturePlayer.clean(true);
                    }
                }
                break;
                // 清除选框
                case 5014: {
                    rectSelectView.clearSelection();
                }
                break;
                case 5018: {
                    // msg.obj must be a String. It is shown in statusText when that view exists.
                    if (statusText != null) {
                        statusText.setText((String) msg.obj);
                    }
                }
                break;
                // 状态更新
                case 5030: {
                    // Posted 3 s after a format success or failure. It refreshes the status and
                    // capacity and closes the format dialog.
                    StatusPoller.requestStatusAndCapacity();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
                break;
                case 5037: {
                    // Resends the flight limit settings after a reconnect. onFrame posts this
                    // message after removing any pending copy, so only one is queued.
                    reconnectPending = false;
                    FlightLimitFragment.getInstance().sendSettings();
                }
                break;
                case 5035: {//更新进度
                    // Reposts itself every 60 ms. It shows 1 through 100 and hides the views on
                    // the 101st tick, so a photo run takes about 100 × 60 ms = 6 s, after which
                    // the shutter button is enabled again.
                    progressCount++;
                    if (progressCount > 100) {
                        ViewUtils.setViewEnabled(shutBtn, true);
                        photoAnimView.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                    } else {
                        photoAnimView.setProgress(progressCount);
                        progressText.setText(getString(StringIds.progressFormat, progressCount, "%"));
                        messageHandler.sendEmptyMessageDelayed(5035, 60);
                    }
                }
                break;
                // 开始倒计时，180501，180502
                case 180501: {
                    // Each step shrinks the digit from 18x to 1x while it fades out over 900 ms. A
                    // null obj starts at "3".
                    SoundPlayer.playSoundResource(FlightMapActivity.this, VoiceCue.countdown);
                    AnimationSet animationSet = new AnimationSet(true);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(18f, 1f, 18f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(900);
                    animationSet.addAnimation(scaleAnimation);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(900);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setFillAfter(true);
                    String value = "3";
                    if (msg.obj != null) {
                        value = (String) msg.obj;
                    }
                    countdownView.setText(value);
                    countdownView.startAnimation(animationSet);
                    // A new Message is needed because the looper recycles the one being handled
                    // once handleMessage returns.
                    Message next=new Message();
                    next.what=180501;
                    // "3" vibrates and schedules "2", and "2" schedules "1". Any other value, "1"
                    // in practice, schedules 5012 one second later, so a full countdown lasts
                    // about 3 s.
                    switch (value) {
                        case "3":
                            vibrate();
                            next.obj="2";
                            messageHandler.sendMessageDelayed(next, 1000);
                            break;
                        case "2":
                            next.obj="1";
                            messageHandler.sendMessageDelayed(next, 1000);
                            break;
                        default:
                            messageHandler.sendEmptyMessageDelayed(5012, 1000);
                            break;
                    }
                }
                break;
                case 180502: {
                    // Subclasses handle the message first, then the device vibrates, the confirm
                    // cue plays, and the gesture screen is cleared after 3 s.
                    onOtherMessage(msg);
                    vibrate();
                    SoundPlayer.playSoundResource(FlightMapActivity.this, VoiceCue.confirm);
                    messageHandler.sendEmptyMessageDelayed(5013, 3000);
                }
                break;
                default:
                    // Every code without its own case goes to the subclass hook. This includes
                    // 5011, 5031 and 5034, which this class posts but does not handle.
                    onOtherMessage(msg);
                    break;
            }
        }
    };
    /**
     * 是否启用跟随
     */
    private boolean followActive = false;

    public boolean landedLog = false;
    /**
     * 是否是第一帧
     */
    private boolean firstFrame = true;

    public boolean mapLite = true;

    /**
     * Tick counter for message 5035, reset to 0 by the photo callback before the first tick.
     */
    private int progressCount;
    /**
     * Created on the first 4039 frame whose first byte is 0, then reused.
     */
    private CountdownDialog countdownDialog;

    protected void toggleSdStream() {
        // Requires a connected link. The dialog is stored in loadingDialog, so the formatting
        // frames and message 5030 act on the same field.
        if (!DroneApplication.getInstance().isLibConnected()) {
            showToast(StringIds.notConnected);
            return;
        }

        loadingDialog = new LoadingDialog2(this);
        loadingDialog.setMessage(getString(StringIds.formatConfirm));
        loadingDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel requests a fresh status before dismissing. Confirm only dismisses.
                StatusPoller.requestStatus();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
        loadingDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
        loadingDialog.show();
    }

    /**
     * 航点解锁
     */
    protected void sendPoint() {
        // Both checks must pass before the slide dialog opens: the link must be connected and the
        // map must have at least one waypoint.
        if (!DroneApplication.getInstance().isLibConnected()) {
            showToast(StringIds.notConnected);
            return;
        }

        if (flyMapView.getLngLatList().isEmpty()) {
            showToast(StringIds.noWaypoint);
            return;
        }

        final SlideUnlockDialog slideDialog = new SlideUnlockDialog(this);
        slideDialog.setIcon(DrawableIds.waypointIcon);
        slideDialog.setTitle(StringIds.waypointTitle);
        slideDialog.setHintRes(StringIds.waypointHint);
        slideDialog.setSlideTextRes(StringIds.waypointSlide);
        slideDialog.setUnlockListener(new SlideUnLockView.OnUnLockListener() {
            @Override
            public void onUnlock() {
                slideDialog.dismiss();

                // The HACK_FLY protocol hands the raw list to the onWaypoints hook. Other
                // protocols send the fixed 133-byte packet built below.
                if (DroneApplication.protocol == ProtocolEnum.HACK_FLY) {
                    onWaypoints(flyMapView.getLngLatList());
                } else {
                    // Layout: 4 header bytes, then 8 bytes per waypoint, then 1 check byte at
                    // index 132. That leaves room for (132 - 4) / 8 = 16 waypoints, and unused
                    // slots stay zero.
                    byte[] data = new byte[133];
                    data[0] = 0x5A;
                    data[1] = 0x55;
                    data[2] = (byte) 0x81;
                    data[3] = 0x07;
                    int index = 4;
                    for (LngLat lngLat : flyMapView.getLngLatList()) {
                        // Degrees are scaled by 1e7 and stored big-endian. A longitude of 10.5
                        // becomes 105000000 = 0x06422C40, written as 06 42 2C 40. Negative values
                        // keep their two's-complement bytes.
                        int lg = (int) (lngLat.getLongitude() * 1e7);
                        int lt = (int) (lngLat.getLatitude() * 1e7);

                        data[index++] = (byte) ((lg & 0xff000000) >> 24);
                        data[index++] = (byte) ((lg & 0x00ff0000) >> 16);
                        data[index++] = (byte) ((lg & 0x0000ff00) >> 8);
                        data[index++] = (byte) (lg & 0x000000ff);

                        data[index++] = (byte) ((lt & 0xff000000) >> 24);
                        data[index++] = (byte) ((lt & 0x00ff0000) >> 16);
                        data[index++] = (byte) ((lt & 0x0000ff00) >> 8);
                        data[index++] = (byte) (lt & 0x000000ff);
                    }

                    // The check byte is the XOR of bytes 2 through 131, so it skips the first two
                    // header bytes. Byte 132 is still zero while the loop reads it, so including
                    // it changes nothing.
                    byte checkCode = 0;
                    for (int i = 2; i < 133; i++) {
                        checkCode = (byte) (data[i] ^ checkCode);
                    }
                    data[132] = checkCode;

                    VLog.logInfo( "发送指点数据");
                    DroneApplication.getInstance().sendPacket(data);
                }
            }
        });
        slideDialog.show();
    }

    /**
     * 倍率显示
     */
    protected void toggleZoom() {
        // Needs a connected link. The zoom itself is applied by the ScalePopup listener registered
        // in bindListeners.
        if (!DroneApplication.getInstance().isLibConnected()) {
            showToast(StringIds.notConnected);
            return;
        }
        ScalePopup.getInstance().showAtCenter(contentView);
    }

    /**
     * 启动控制线程
     */
    public void startControl() {
        // Safe to call repeatedly, because a thread is created and started only when none exists.
        // onCreate and each takeoff or landing unlock rely on this.
        if (controlThread == null) {
            if (DroneApplication.protocol == ProtocolEnum.HACK_FLY) {
                controlThread = new HybridControlSender();
            } else {
                controlThread = new AttitudeSender();
            }
            controlThread.start();
        }
    }

    public void vibrate() {
        // Vibrates for 200 ms, and only on devices that report a vibrator.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(200);
        }
    }

    public void callBackClick(View view) {
        // Dispatches on the clicked view's id. Ids that match no branch are ignored.
        if (view.getId() == ResourceIds.imageAdjustButton) {
            ImageAdjustPopup adjustPopup = new ImageAdjustPopup(this);
            adjustPopup.showPopup(contentView);
        } else if (view.getId() == ResourceIds.lockButton) {
            final SlideUnlockDialog slideDialog = new SlideUnlockDialog(this);
            slideDialog.setTitle(StringIds.lockTitle);
            slideDialog.setHintRes(StringIds.lockHint);
            slideDialog.setSlideTextRes(StringIds.lockSlide);
            slideDialog.setUnlockListener(new SlideUnLockView.OnUnLockListener() {
                @Override
                public void onUnlock() {
                    // After the slide unlock, the toggle-off command is sent before the disarm
                    // command.
                    slideDialog.dismiss();
                    DroneApplication.sendToggle(false);
                    DroneApplication.sendDisarm();
                }
            });
            slideDialog.show();
        } else if (view.getId() == ResourceIds.alphaAdjustButton) {
            AlphaAdjustPopup popup = new AlphaAdjustPopup(this);
            popup.showAsDropDown(contentView);
        } else if (view.getId() == ResourceIds.dropDownAdjustButton) {
            DropDownAdjustPopup adjustPopup = new DropDownAdjustPopup(this);
            adjustPopup.showAsDropDown(contentView);
        } else if (view.getId() == ResourceIds.progressAdjustButton) {
            ProgressAdjustPopup progressAdjustPopup = new ProgressAdjustPopup(this);
            progressAdjustPopup.showAsDropDown(contentView);
        } else if (view.getId() == ResourceIds.resetButton) {
            DroneApplication.resetSticks();
        }
    }

    @Override
    protected void initCacheFrame() {
        super.initCacheFrame();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //不显示加载框
        setLoadingEnabled(false);
        super.onCreate(savedInstanceState);

        // The first child of the layout built by super.onCreate, so this line must come after it.
        // Message 2004 fades this view's background.
        cameraView = rootLayout.getChildAt(0);

        //飞行路线
        flyMapView = new FlyMapView(this);
        int width = ViewUtils.dpToPx(this, 142);
        int height = ViewUtils.dpToPx(this, 80);
        FrameLayout.LayoutParams flyMapParams = new FrameLayout.LayoutParams(width, height);
        flyMapParams.gravity = Gravity.BOTTOM;
        flyMapParams.leftMargin = ViewUtils.dpToPx(this, 13);
        flyMapParams.bottomMargin = ViewUtils.dpToPx(this, 13);
        // A 142 x 80 dp map pinned to the bottom-left with 13 dp margins. It stays invisible until
        // the map reports it is ready.
        rootLayout.addView(flyMapView, flyMapParams);
        flyMapView.init(asContext());
        flyMapView.setVisibility(View.INVISIBLE);
        flyMapView.setOnMapReadyListener(new FlyMapView.OnMapReadyListener() {
            @Override
            public void onMapReady() {
                flyMapView.setVisibility(View.VISIBLE);
                // The no-fly zones are loaded from a bundled JSON asset with Gson, and the reader
                // is closed by try-with-resources. On an IOException the stack trace is printed
                // and the map simply has no zones.
                try (Reader zones = new InputStreamReader(getAssets().open("no_fly_zones.json"), "UTF-8")) {
                    flyMapView.setNoFlyZoneData(new Gson().fromJson(zones, ItemSource.class));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Registers onNoFlyZone. onDestroy unregisters it, so each registration is paired.
        EventBus.getDefault().register(this);

        //选框区域
        rectSelectView = new RectSelectView(asContext());
        // Inserted at index 1, directly above the camera view and below any later overlays, so the
        // selection box covers the video at full size.
        rootLayout.addView(rectSelectView, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        //音乐
        musicPlayView = new MusicPlayView(this);
        //飞行记录器
        flightRecorder = new FlightRecorder(this);
        //告警
        alertFilter = new AlertFilter();
        // The location sender is chosen by protocol, like the control thread. Its callback feeds
        // onLocationChanged.
        locationThread = DroneApplication.protocol == ProtocolEnum.HACK_FLY ? new CoordinateSender(asContext())
                : new PositionSender(asContext());
        locationThread.startLocating();
        locationThread.setCallback(this);
        bindListeners();
        DroneApplication.getInstance().setFrameDataListener(this);
        // Startup order: limit settings, status and capacity, video start, image settings,
        // compass, and finally the control thread.
        FlightLimitFragment.getInstance().sendSettings();
        StatusPoller.requestStatusAndCapacity();
        DroneApplication.sendVideoStart();
        ImageAdjustPopup.sendAllSettings();
        OrientationSensor.getInstance().start();//罗盘
        startControl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes onCreate: the EventBus subscription, the map, the frame listener and the compass.
        // The recorder and worker threads are then stopped and set to null, so later null checks
        // skip them.
        EventBus.getDefault().unregister(this);
        flyMapView.destroy();
        DroneApplication.getInstance().setFrameDataListener(null);
        OrientationSensor.getInstance().stop();
        FileLogger.flush();
        if (flightRecorder != null) {
            flightRecorder.reset();
            flightRecorder = null;
        }
        if (controlThread != null) {
            controlThread.terminate();
            controlThread = null;
        }
        if (gesturePlayer != null) {
            gesturePlayer.terminate();
            gesturePlayer = null;
        }
        if (locationThread != null) {
            locationThread.stopLocating();
            locationThread = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The phone's own location is passed to the angle view, when one exists, for its bearing
        // display.
        if (angleView != null) {
            angleView.setLocation(location);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the activity lifecycle to the map view, which needs pause and resume calls.
        flyMapView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        flyMapView.resume();
        VLog.logInfo( "---onResume--");
    }

    /**
     * 闪烁动画
     */
    public Animation createBlinkAnimation() {
        // Fades from transparent to opaque over 1.5 s and restarts from transparent forever, so
        // the caller has to cancel it.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1500);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        //反复播放的方式,RESTART表示重复播放,REVERSE表示反向播放
        alphaAnimation.setRepeatMode(Animation.RESTART);
        return alphaAnimation;
    }

    @Override
    public void onFrameData(int what, byte[] data) {

        // Each case reads fixed offsets of data, so the payload must be long enough for its code.
        // Only the reconnect and disconnect codes accept null.
        switch (what) {
            case 4041:
                byte status = data[0];
                break;
            case 2023:
                statusLabel.setTextColor(Color.RED);
                statusLabel.setText(StringIds.storageError);
                break;
            case 2024:
                statusLabel.setTextColor(Color.RED);
                statusLabel.setText(StringIds.storageWarning);
                break;
            case 2018:
                statusLabel.setTextColor(Color.WHITE);

                // When both sizes are zero the previous text is kept. Otherwise each size is
                // divided by 1024 and shown with two decimals, so 15360 and 30720 display as
                // "15.00G/30.00G".
                if (AppContext.cardSize == 0 && AppContext.maxCardSize == 0) {
                    return;
                }
                double cardSize = AppContext.cardSize / 1024.0;
                double maxCardSize = AppContext.maxCardSize / 1024.0;
                statusLabel.setText(String.format(Locale.getDefault(), "%.2fG/%.2fG", cardSize, maxCardSize));
                break;
            case 2019:
                statusLabel.setTextColor(Color.RED);
                statusLabel.setText(StringIds.noCard);
                break;
            case 2020:
                // Reuses the confirm dialog when it is still held; otherwise it builds one without
                // buttons.
                if (loadingDialog != null) {
                    loadingDialog.setMessage("正在格式化，请稍等");
                } else {
                    loadingDialog = new LoadingDialog2(this);
                    loadingDialog.hideButtons();
                    loadingDialog.setMessage("正在格式化，请稍等");
                    loadingDialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingDialog.dismiss();
                        }
                    });
                    loadingDialog.show();
                }
                statusLabel.setTextColor(Color.WHITE);
                statusLabel.setText(StringIds.formatting);
                break;
            case 2021:
                // The result message appears only while the dialog exists, and 5030 closes it 3 s
                // later.
                if (loadingDialog != null) {
                    loadingDialog.setMessage("格式化成功");
                    messageHandler.sendEmptyMessageDelayed(5030, 3000);
                }
                statusLabel.setTextColor(Color.WHITE);
                statusLabel.setText(StringIds.formatSuccess);
                break;
            case 2022:
                if (loadingDialog != null) {
                    loadingDialog.setMessage("格式化失败");
                    messageHandler.sendEmptyMessageDelayed(5030, 3000);
                }
                statusLabel.setTextColor(Color.WHITE);
                statusLabel.setText(StringIds.formatFailed);
                break;
            case AppContext.NOTIFY_TCP_RECONNECT:
                FileLogger.log("NOTIFY_TCP_RECONNECT");
                // Clearing the window restarts takeoff and landing detection. The disconnect
                // handling then runs through the same path as a real disconnect.
                recentFlags.clear();
                reconnectPending = true;
                // NOTIFY_DISCONNECTED does not read data, so null is accepted.
                onFrameData(AppContext.NOTIFY_DISCONNECTED, null);
                break;
            case AppContext.NOTIFY_DISCONNECTED:
                onPlaneDisconnected();
                break;
            case 4031:
                // The signed byte selects the dialog. 0 shows the status image, 3 or 4 updates and
                // shows the distance tip, 5 shows a toast and closes the tip, and -1 (0xFF) closes
                // and drops both dialogs. Any other value is ignored.
                byte safeStatus = data[0];
                if (safeStatus == 0) {
                    if (statusImageDialog == null) {
                        statusImageDialog = new StatusImageDialog(this);
                    }
                    if (!statusImageDialog.isShowing()) {
                        statusImageDialog.show();
                    }
                } else if (safeStatus == 3 || safeStatus == 4) {
                    if (distanceTip == null) {
                        distanceTip = new DistanceTipDialog(this);
                    }
                    distanceTip.updateState(safeStatus);
                    if (!distanceTip.isShowing()) {
                        distanceTip.show();
                    }
                } else if (safeStatus == 5) {
                    showToast(StringIds.lockHint);
                    if (distanceTip != null && distanceTip.isShowing()) {
                        distanceTip.dismissDialog();
                    }
                } else if (safeStatus == -1) {
                    if (statusImageDialog != null && statusImageDialog.isShowing()) {
                        statusImageDialog.dismissDialog();
                        statusImageDialog = null;
                    }
                    if (distanceTip != null && distanceTip.isShowing()) {
                        distanceTip.dismissDialog();
                        distanceTip = null;
                    }
                }
                break;
            case 4033:
                // Each of the four values is a two-byte integer divided by 10, so a raw 125
                // becomes 12.5. Byte 8 is the flight-state flag.
                float d = ByteUtils.bytesToInt(new byte[]{data[0], data[1]}) / 10f;
                float h = ByteUtils.bytesToInt(new byte[]{data[2], data[3]}) / 10f;
                float ds = ByteUtils.bytesToInt(new byte[]{data[4], data[5]}) / 10f;
                float vs = ByteUtils.bytesToInt(new byte[]{data[6], data[7]}) / 10f;
                if (PackageChecks.hasFlightStateFlag()) {
                    // While the window holds fewer than three flags, the new flag is added. If
                    // that still leaves fewer than three, the break below exits the whole case, so
                    // the first two frames update nothing.
                    if (recentFlags.size() < 3) {
                        recentFlags.add(data[8]);

                        if (recentFlags.size() == 3) {
                            // Landing needs three consecutive flags equal to 15, and any other
                            // flag in the window counts as flying. For example, 15, 15, 3 is
                            // flying, and one more 15 gives 15, 3, 15, which is still flying.
                            boolean isLanding = (recentFlags.get(0) == 15) && (recentFlags.get(1) == 15) && (recentFlags.get(2) == 15);
                            if (isLanding) {
                                // Only a change of state acts. Flying to landed saves the record
                                // and runs onLanding, while landed to flying starts recording and
                                // sets the map start point if a fix exists and no line is drawn
                                // yet.
                                if (isFlying) {
                                    VLog.logInfo("----降落------");
                                    flightRecorder.saveRecord();
                                    onLanding();
                                }
                                isFlying = false;
                            } else {
                                if (!isFlying) {
                                    VLog.logInfo("----起飞------");
                                    flightRecorder.startRecording();
                                    if (0 != droneLongitude && 0 != droneLatitude) {
                                        if (flyMapView != null && flyMapView.isInitialized()) {
                                            if (!flyMapView.hasFlyLine()) {
                                                flyMapView.setStartPoint(new LngLat(droneLongitude, droneLatitude));
                                            }
                                        }
                                    }
                                }
                                isFlying = true;
                            }
                        } else {
                            break;
                        }
                    } else {
                        // Once the window is full, the oldest flag is dropped for each new one, so
                        // it always holds the last three.
                        recentFlags.remove(0);
                        recentFlags.add(data[8]);

                        boolean isLanding = (recentFlags.get(0) == 15) && (recentFlags.get(1) == 15) && (recentFlags.get(2) == 15);
                        if (isLanding) {
                            if (isFlying) {
                                VLog.logInfo("----降落------");
                                flightRecorder.saveRecord();
                                onLanding();
                            }
                            isFlying = false;
                        } else {
                            if (!isFlying) {
                                VLog.logInfo("----起飞------");
                                flightRecorder.startRecording();
                                if (0 != droneLongitude && 0 != droneLatitude) {
                                    if (flyMapView != null && flyMapView.isInitialized()) {
                                        if (!flyMapView.hasFlyLine()) {
                                            flyMapView.setStartPoint(new LngLat(droneLongitude, droneLatitude));
                                        }
                                    }
                                }
                            }
                            isFlying = true;
                        }
                    }
                }

                if (!isFlying) {
                    d = h = ds = vs = 0;
                }

                // The fields keep the values before unit conversion. Only the copies passed to
                // onFlightValues are converted.
                flightDistance = d;
                flightHeight = h;
                horizontalSpeed = ds;
                verticalSpeed = vs;

                // The angle view and the relay check below use the value in its original units.
                angleView.setDistance(flightDistance);

                // The offset popup is shown only while the drone has a relay and the distance
                // exceeds 2000. Otherwise it is dismissed and dropped.
                if (DroneApplication.isRelaySupported()) {
                    if (flightDistance > 2000.0f) {
                        if (offsetPopup == null) {
                            offsetPopup = new OffsetPopup(this);
                        }
                        if (!offsetPopup.isShowing()) {
                            offsetPopup.showAtOffset(contentView);
                        }
                    } else if (offsetPopup != null && offsetPopup.isShowing()) {
                        offsetPopup.dismiss();
                        offsetPopup = null;
                    }
                } else if (offsetPopup != null && offsetPopup.isShowing()) {
                    offsetPopup.dismiss();
                    offsetPopup = null;
                }

                // The conversion affects only the local copies passed to onFlightValues and
                // written to the log.
                if (unit == 5) {
                    d = UnitConverter.metersToFeet(d);
                    h = UnitConverter.metersToFeet(h);
                    ds = UnitConverter.metersToFeet(ds);
                    vs = UnitConverter.metersToFeet(vs);
                } else if (unit == 15) {
                    ds = UnitConverter.scaleSpeedPerHour(ds);
                }
                onFlightValues(d, h, ds, vs);
                String unitDesc = String.format("单位类型：%s   " + "D:%s H:%s DS:%s VS:%s", unit,
                        UnitConverter.formatOneDecimal(d), UnitConverter.formatOneDecimal(h), UnitConverter.formatOneDecimal(ds),
                        UnitConverter.formatOneDecimal(vs));
                if (!unitDesc.equals(lastStateLog)) {
                    FileLogger.log(unitDesc);
                }
                lastStateLog = unitDesc;

                // An empty string is used when the phone has no location yet.
                String locDesc = locationThread.getLocation() == null ? "" : String.format("坐标:[%s , %s] 精度:%s", locationThread.getLocation().getLongitude(), locationThread.getLocation().getLatitude(), locationThread.getAccuracy());
                String flyDesc = String.format("飞机坐标[%s , %s]  gps信号:%s  角度:%s  前后倾斜角度:%s  左右倾斜角度:%s  手机gps信息:%s",
                        droneLongitude, droneLatitude, gpsLevel, droneHeading, pitchAngle, rollAngle, locDesc);
                if (!flyDesc.equals(lastPositionLog)) {
                    FileLogger.log(flyDesc);
                }
                lastPositionLog = flyDesc;
                break;
            case 4032:
                gpsLevel = data[0];
                break;
            case 4034:
                // A little-endian signed 32-bit value divided by 1e7. Bytes 40 2C 42 06 give
                // 0x06422C40 = 105000000, which is 10.5 degrees.
                double lg = ((0 | data[0] & 0xff) | ((data[1] & 0xff) << 8) | ((data[2] & 0xff) << 16) | ((data[3] & 0xff) << 24)) / 1e7f;
                droneLongitude = lg;
                double lt = ((0 | data[4] & 0xff) | ((data[5] & 0xff) << 8) | ((data[6] & 0xff) << 16) | ((data[7] & 0xff) << 24)) / 1e7f;
                droneLatitude = lt;

                // The fields are stored before this check. A zero coordinate skips the map,
                // bearing and stored-location updates.
                if (0 == lt || 0 == lg) {
                    break;
                }

                flyMapView.updateDronePosition(lg, lt, droneHeading);

                if (angleView != null) {
                    angleView.updateBearing(droneLatitude, droneLongitude);
                }
                PlaneLocationStore.getInstance().savePlaneLocation(droneLongitude, droneLatitude, (int) droneHeading);
                break;
            case 4035:
                // A big-endian unsigned 16-bit value with data[0] as the high byte, so 0x01, 0x2C
                // gives 300.
                float heading = 0 | (data[1] & 0xff) | ((data[0] & 0xff) << 8);
                droneHeading = heading;

                if (angleView != null) {
                    angleView.setDroneAngle(droneHeading);
                }
                break;
            case 4036:
                // Both values are taken as signed bytes.
                pitchAngle = data[0];
                rollAngle = data[1];
                break;
            case 4037:
                FlyInfo info = DataUtils.convertGetFlyInfo(data);
                // All eight flags are reset first, so a released stick clears its direction.
                udUp = 0;
                udDown = 0;
                lrsLeft = 0;
                lrsRight = 0;
                fbForward = 0;
                fbBackward = 0;
                lrLeft = 0;
                lrRight = 0;


                if (info.getUD() == 1) {
                    udUp = 1;
                } else if (info.getUD() == 2) {
                    udDown = 1;
                }
                if (info.getLRS() == 1) {
                    lrsLeft = 1;
                } else if (info.getLRS() == 2) {
                    lrsRight = 1;
                }
                if (info.getFB() == 1) {
                    fbForward = 1;
                } else if (info.getFB() == 2) {
                    fbBackward = 1;
                }
                if (info.getLR() == 1) {
                    lrLeft = 1;
                } else if (info.getLR() == 2) {
                    lrRight = 1;
                }

                // Zoom moves in steps of 0.5 within 1 to 5. Zooming in happens only below 5 (4.5
                // becomes 5), and zooming out only above 1.
                if(info.getZoomInOut() == 1){
                    if(ScalePopup.getInstance().getScale() < 5){//放大
                        ScalePopup.getInstance().setScale(ScalePopup.getInstance().getScale()+0.5f);
                        RecordManager.setZoom(CenterMode.CENTER_INVARIANT,ScalePopup.getInstance().getScale());
                    }
                }else if(info.getZoomInOut() == 2){//缩小
                    if(ScalePopup.getInstance().getScale() > 1){
                        ScalePopup.getInstance().setScale(ScalePopup.getInstance().getScale()-0.5f);
                        RecordManager.setZoom(CenterMode.CENTER_INVARIANT,ScalePopup.getInstance().getScale());
                    }
                }

                // A placSt above 1 counts as flying. The transition work matches the 4033 path,
                // and isFlying is then set directly from placSt, so whichever frame arrives last
                // decides.
                if (!isFlying && info.getPlacSt() > 1) {
                    VLog.logInfo("----起飞------");
                    flightRecorder.startRecording();
                    if (0 != droneLongitude && 0 != droneLatitude) {
                        if (flyMapView != null && flyMapView.isInitialized()) {
                            if (!flyMapView.hasFlyLine()) {
                                flyMapView.setStartPoint(new LngLat(droneLongitude, droneLatitude)); // 起始点
                            }
                        }
                    }
                } else if (isFlying && info.getPlacSt() <= 1) {
                    VLog.logInfo("----降落------");
                    flightRecorder.saveRecord();
                    onLanding();
                }
                isFlying = info.getPlacSt() > 1;

                pointFlying = info.getPlacSt() == 4;
                if (flyMapView != null) {
                    flyMapView.setPointFlying(pointFlying);
                }

                // Leaving point flight, that is, going from placSt 4 to any other value, resets
                // the map.
                if (lastPlacSt == 4 && !pointFlying) {
                    if (flyMapView != null) {
                        flyMapView.reset();
                    }
                }
                onFlyInfoUpdate(info);
                if (!info.toString().equals(lastFlyInfo)) {
                    FileLogger.log("摇杆等信息=" + info.toString());
                }
                lastFlyInfo = info.toString();
                lastPlacSt = info.getPlacSt();
                break;
            case 4038: {
                // A first byte of 1 shows the text popup and resends the video start one second
                // later on a Timer thread. Any other value shows the failure text and posts 5034,
                // but only when a popup already exists.
                if (data[0] == 1) {
                    if (textPopup == null) {
                        textPopup = new TextPopup(asContext());
                    }
                    if (!textPopup.isShowing()) {
                        textPopup.showAtCenter(contentView);
                    }
                    //开启视频串流
                    new Timer().schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    DroneApplication.sendVideoStart();
                                }
                            },
                            1000
                    );

                } else {
                    if (textPopup != null) {
                        textPopup.setText(StringIds.reconnectFailed);
                        if (!textPopup.isShowing()) {
                            textPopup.showAtCenter(contentView);
                        }
                        messageHandler.sendEmptyMessageDelayed(5034, 1000);
                    }
                }
            }
            break;
            //倒计时
            case 4039: {

                // When a stub popup is set, it handles the frame and nothing else in this case
                // runs.
                if (stubPopup != null) {
                    stubPopup.execute();
                    return;
                }

                if (data[0] == 0) {
                    if (countdownDialog == null) {
                        countdownDialog = new  CountdownDialog(this);
                    }
                    if (!countdownDialog.isShowing()) {
                        countdownDialog.showCountdown();
                    }
                }

                // The dialog receives data[0] whenever it is showing, including the 0 that just
                // opened it.
                if (countdownDialog != null && countdownDialog.isShowing()) {
                    countdownDialog.showErrorMessage(data[0]);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * The map's no-fly-zone check (501): inside a zone, the warning shows in the alert text for
     * 5 s, as the drone's alerts do when text hints are on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoFlyZone(EventMessage message) {
        if (message.type == 501 && Boolean.TRUE.equals(message.data) && AppSettings.getInstance().isTextHintShown()) {
            TextView alert = findViewById(ResourceIds.planeAlertText);
            alert.setVisibility(View.VISIBLE);
            alert.setText(StringIds.noFlyZoneWarning);
            // Removing a pending 5031 first means repeated events restart the 5 s window instead
            // of stacking. The hide is left to onOtherMessage.
            messageHandler.removeMessages(5031);
            messageHandler.sendEmptyMessageDelayed(5031, 5000);
        }
    }

    /**
     * 子类重写此方法处理额外的消息
     */
    public void onOtherMessage(Message message) {
    }

    public void bindListeners() {
        // Wires the selection box, touch handling, music close, compass, photo progress and zoom
        // listeners. onCreate calls it once, after those objects exist.
        rectSelectView.setOnFollowListener(new RectSelectView.OnFollowListener() {
            @Override
            public void onRectSelected(int x, int y, int width, int height) {
                // The scale is computed once, from the view size at the first selection. For a
                // 1920 x 1080 view it is 1280 / 1920 = 0.6667, so a touch at x = 960 becomes 640.
                if (scaleX == 0 || scaleY == 0) {
                    scaleX = 1280.0f / (float) rectSelectView.getWidth();
                    scaleY = 720.0f / (float) rectSelectView.getHeight();
                }

                // Compound assignment converts each int through double and truncates it back to
                // int.
                x *= scaleX;
                y *= scaleY;
                width *= scaleX;
                height *= scaleY;
                int[] config = new int[]{(int) x, (int) y, (int) width, (int) height};
                VLog.logInfos("开始跟随", (int) x, (int) y, (int) width, (int) height);

                //启动跟随
                followActive = true;
                if (trackProcessor != null) {
                    trackProcessor.setConfig(config);
                }
            }

            @Override
            public void onRectCancelled() {
                messageHandler.sendEmptyMessage(180600);
            }
        });

        rectSelectView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A new touch marks the tracker not ready. Returning false lets the view still
                // handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (trackProcessor != null) {
                        trackProcessor.setReady(false);
                    }
                }
                return false;
            }
        });

        musicPlayView.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicPlayView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                rootLayout.removeView(musicPlayView);
                // The map is shown again only when the angle view is hidden. It is then resumed
                // either way.
                if (!ViewUtils.isVisible(angleView)) {
                    flyMapView.setVisibility(View.VISIBLE);
                }
                flyMapView.resume();
            }
        });

        OrientationSensor.getInstance().addListener(new OrientationSensor.OrientationListener() {
            @Override
            public void onOrientationChanged(float azimuth) {
                // The compass azimuth is rotated by 90 degrees and wrapped, so 300 becomes 390 %
                // 360 = 30.
                float offsetAngle = (azimuth + 90) % 360;
                if (angleView != null) {
                    angleView.setOrientation((int) offsetAngle);
                }
                if (flyMapView != null) {
                    flyMapView.setOrientation((int) offsetAngle);
                }
            }
        });

        PhotoProcessor.setCallback(new PhotoProcessor.PhotoCallback() {
            @Override
            public void onFrame(Bitmap bitmap) {
                VLog.logInfo( "---onStartAnim--");

                // Starts the time-driven progress run handled by 5035. onProgress and onComplete
                // are empty, so the bar does not follow the actual processing.
                progressCount=0;
                ViewUtils.setViewEnabled(shutBtn, false);
                photoAnimView.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                photoAnimView.setProgress(0);
                photoAnimView.setImageBitmap(bitmap);
                progressText.setText(StringIds.photoProcessing);
                messageHandler.sendEmptyMessage(5035);
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onComplete() {
            }
        });

        ScalePopup.getInstance().setListener(new ScalePopup.ScaleListener() {
            @Override
            public void onScaleChanged(float scale) {
                // Each scale change from the popup is applied to the recording zoom with the
                // centre kept fixed.
                RecordManager.setZoom(CenterMode.CENTER_INVARIANT, scale);
            }
        });
    }

    /**
     * 降落
     */
    protected void onLanding() {
        // Stops location sending and zeroes the height command. 5011 is posted one second later
        // and is handled by onOtherMessage.
        locationThread.setEnabled(false);
        landedLog = false;

        if (controlThread != null) {
            controlThread.setHeight(0);
            messageHandler.sendEmptyMessageDelayed(5011, 1000);
        }

        // Tracking is stopped only when a tracker exists. The gimbal is reset and the box is
        // cleared 200 ms later, as in message 180600.
        if (trackProcessor != null) {
            trackProcessor.terminate();
            trackProcessor = null;
            rectSelectView.setTouch(false);
            GimbalSmoother.resetOffset();

            if (controlThread != null) {
                controlThread.setRate(64); //还原云台角度
            }
            messageHandler.sendEmptyMessageDelayed(5014, 200);
        }

        // The drawn flight line is cleared so that the next takeoff can set a new start point.
        if (flyMapView != null && flyMapView.isInitialized()) {
            if (flyMapView.hasFlyLine()) {
                flyMapView.clearFlyLine();
            }
        }
    }

    /**
     * 连接断开
     */
    protected void onPlaneDisconnected() {
    }

    /**
     * Ends a takeoff or landing pulse before another command is set.
     */
    protected void resetFlightState() {
        // Clears both pulse values that toggleTakeoff may set.
        if (controlThread != null) {
            controlThread.setSpeed(0);
            controlThread.setTurn(0);
        }
    }

    /**
     * 飞行器状态
     */
    protected void onFlightValues(float distance, float altitude, float horizontalSpeed, float verticalSpeed) {
    }


    @Override
    public void onFrame(int width, int height, byte[] data) {
        super.onFrame(width, height, data);

        // The gesture player is given the frame and the current ready state on every frame.
        if (gesturePlayer != null) {
            gesturePlayer.feedFrame(data, width, height);
            this.gesturePlayer.setReady(streamReady);
        }

        //跟随
        if (trackProcessor != null) {
            trackProcessor.setFrame(data, width, height);
        }

        // Posts 5037 only once per reconnect. Removing any pending copy first avoids sending the
        // settings twice.
        if (reconnectPending) {
            reconnectPending = false;
            messageHandler.removeMessages(5037);
            messageHandler.sendEmptyMessage(5037);
        }

        // The overlay background fades only once, on the first decoded frame. From then on the
        // stream is ready for the gesture player.
        if (firstFrame) {
            firstFrame = false;
            streamReady = true;
            messageHandler.sendEmptyMessage(2004);
        }
    }

    /**
     * 摇杆和各种开关信息
     */
    protected void onFlyInfoUpdate(FlyInfo info) {
    }

    /**
     * 发送航点数据
     */
    protected void onWaypoints(List<LngLat> waypointList) {
    }

    public void toggleTakeoff() {
        // Needs a connected link. The dialog text reflects isFlying when it opens, but the command
        // is chosen again from isFlying at unlock time.
        if (!DroneApplication.getInstance().isLibConnected()) {
            showToast(StringIds.notConnected);
            return;
        }

        final SlideUnlockDialog slideDialog = new SlideUnlockDialog(this);
        if (isFlying) {
            slideDialog.setIcon(DrawableIds.landIcon);
            slideDialog.setTitle(StringIds.landTitle);
            slideDialog.setHintRes(StringIds.landHint);
            slideDialog.setSlideTextRes(StringIds.landSlide);
        } else {
            slideDialog.setIcon(DrawableIds.takeoffIcon);
            slideDialog.setTitle(StringIds.takeoffTitle);
            slideDialog.setHintRes(StringIds.takeoffHint);
            slideDialog.setSlideTextRes(StringIds.takeoffSlide);
        }
        slideDialog.setUnlockListener(new SlideUnLockView.OnUnLockListener() {
            @Override
            public void onUnlock() {
                slideDialog.dismiss();
                // Ensures controlThread exists before the pulse values are set.
                startControl();

                ViewUtils.setViewEnabled(toFlyBtn, false);

                // A one-second pulse: landing sets turn to 1 and 5009 clears it, while takeoff
                // sets speed to 1 and 5008 clears it. The button stays disabled until then.
                if (isFlying) {
                    controlThread.setTurn(1);
                    controlThread.setSpeed(0);
                    messageHandler.sendEmptyMessageDelayed(5009, 1000);
                } else {
                    controlThread.setTurn(0);
                    controlThread.setSpeed(1);
                    messageHandler.sendEmptyMessageDelayed(5008, 1000);
                }
            }
        });
        slideDialog.show();
    }

    protected void takePhoto() {
        long now = System.currentTimeMillis();
        // Taps less than 800 ms after the last accepted one are ignored. With taps at 0, 500 and
        // 900 ms, only 0 and 900 capture, because 900 - 0 > 800.
        if (now - lastCaptureTime > 800) {
            lastCaptureTime = now;
            SnapshotListener listener = new SnapshotListener() {
                @Override
                public void onComplete() {
                    SoundPlayer.playSoundResource(FlightMapActivity.this, VoiceCue.shutter);
                }
            };
            // Captures at 4K and plays the shutter cue when the snapshot completes.
            RecordManager.snapshot(this, MediaPixel.P_4K, listener);
        }
    }

    protected void startRecordFlow(boolean start, boolean audio, RecordStateListener listener) {
        // Passes the start flag, the audio flag and the listener straight to RecordManager with
        // this activity.
        RecordManager.startRecord(this, start, audio, listener);
    }
}
