/*
 * Home screen that shows the product model, the app, gimbal and firmware versions and the craft
 * ID, and opens the control, learning video, support, editor, album and log screens. The model
 * lives in the shared DroneApplication.droneType and protocol. onCreate loads it from AppSettings,
 * the product menu sets it by hand, a handler poll rebuilds it every second while AppContext is
 * ready, and type 10 events refresh its label. Entering control saves droneType back to
 * AppSettings and opens the control screen that matches the protocol.
 */
package com.valdelix.macrochip.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.drone.alerts.AppSettings;
import app.flight.DroneApplication;
import app.ui.AppContext;
import app.ui.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravetra.activity.MediaActivity;
import com.jakewharton.rxbinding2.view.RxView;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.ProtocolEnum;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.VLog;
import com.valdelix.macrochip.app.MyApplication;
import com.valdelix.macrochip.ruko.drone.R;
import com.valdelix.macrochip.videoEdit.VideoEditActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    private static final String LEARN_VIDEO_URL = "https://www.youtube.com/embed/QA5GgjgXjLY";

    /**
     * The order is tied to droneType: index i pairs with value i+1, so "F7" at index 2 is
     * value 3 and the HACK_FLY protocol. The menu rows, onCreate, onMessage and the handler all
     * rely on it.
     */
    private static String[] productNames = new String[]{"F11 GIM", "F11 GIM2", "F7"};

    @BindView(R.id.content_layout)
    RelativeLayout contentLayout;
    @BindView(R.id.control_btn)
    Button controlBtn;
    @BindView(R.id.learn_btn)
    Button learnBtn;
    @BindView(R.id.support_btn)
    Button supportBtn;
    @BindView(R.id.video_editor_btn)
    Button videoEditorBtn;
    @BindView(R.id.version_tv)
    TextView versionTv;
    @BindView(R.id.id_tv)
    TextView idTv;
    @BindView(R.id.product_name_tv)
    TextView productNameTv;

    /**
     * Built on the first tap on the product label and reused after that, so its rows and width
     * keep the label size from that tap.
     */
    private PopupWindow popupWindow;

    /**
     * Each counter allows at most three sends for the life of this screen; nothing resets either
     * one.
     */
    private int versionRetryCount = 0;
    private int settingsRetryCount = 0;

    /**
     * Created with the activity's thread looper. Message 2017 reposts itself every second, so the
     * poll repeats until onDestroy clears the queue.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2017) {
                // The text is rebuilt on every tick, so the appends below never pile up.
                versionTv.setText(String.format("AppVer:%s", "1.2.5"));

                if (AppContext.isReady()) {

                    // While no gimbal version has arrived, sendHover goes out on up to three ticks;
                    // after that the suffix is simply left off.
                    if (ByteUtils.isEmpty(DroneApplication.gimbalVersion) && versionRetryCount < 3) {
                        versionRetryCount++;
                        DroneApplication.sendHover();
                    } else if (!TextUtils.isEmpty(DroneApplication.gimbalVersion)) {
                        versionTv.append("_" + DroneApplication.gimbalVersion);
                    }
                    versionTv.append("\nFirmwareVer:" + PlayInfo.firmwareVer);

                    if (!ByteUtils.isEmpty(DroneApplication.uavId)) {
                        idTv.setText(String.format("ID:%s", DroneApplication.uavId));
                    } else {
                        // Cleared instead of kept, so the label empties when no ID is known.
                        idTv.setText(null);
                    }

                    // While ready, every tick derives the model again from the protocol and relay
                    // state, overwriting a pick from the product menu within a second.
                    if (DroneApplication.protocol == ProtocolEnum.HACK_FLY) {
                        productNameTv.setText(productNames[2]);
                        DroneApplication.droneType = 3;
                    } else if (DroneApplication.isRelaySupported()) {
                        productNameTv.setText(productNames[1]);
                        DroneApplication.droneType = 2;
                    } else {
                        productNameTv.setText(productNames[0]);
                        DroneApplication.droneType = 1;
                    }

                    // The three calibrate sends are counted apart from the version retries, on the
                    // first three ready ticks.
                    if (settingsRetryCount < 3) {
                        settingsRetryCount++;
                        DroneApplication.sendCalibrate();
                    }
                }

                // The message is rescheduled whether or not AppContext is ready, so polling
                // continues while disconnected.
                handler.sendEmptyMessageDelayed(2017, 1 * 1000);
            }
        }
    };

    @SuppressLint("CheckResult")
    private void requestPermissionsAndEnter() {

        // Control is entered through this throttled stream rather than onClick. throttleFirst lets
        // at most one tap through per second, so quick taps do not stack permission dialogs.
        RxView.clicks(controlBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {

                // RxPermissions emits true only when all five permissions are granted; any denial
                // gives false and shows the error toast.
                new RxPermissions(WelcomeActivity.this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {

                        VLog.logInfo(granted);

                        if (granted) {
                            // Saving droneType here lets the next launch's onCreate restore the
                            // same model.
                            AppSettings.getInstance().setDroneType(DroneApplication.droneType);

                            MyApplication.getInstance().releaseResources();

                            // The protocol last set by onCreate, the menu or the poll decides
                            // which control screen opens.
                            if (DroneApplication.protocol == ProtocolEnum.HACK_FLY) {
                                openActivity(ControlHyActivity.class);
                            } else {
                                openActivity(ControlActivity.class);
                            }
                        } else {
                            showToast(R.string.error_permissions);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        VLog.logError(throwable);

                        showToast(R.string.error_permissions);
                    }
                });
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.learn_btn:
                if (!ByteUtils.isEmpty(LEARN_VIDEO_URL)) {

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(LEARN_VIDEO_URL));
                    //跳转
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // With no app for the URL, the learning video bundled with the app plays.
                        startActivity(new Intent(asContext(), LearnFlyVideoPlayActivity.class).putExtra("RAW_RES_ID", R.raw.learn_fly));
                    }

                } else {
                    showToast("Coming soon...");
                }
                break;
            case R.id.support_btn:
                openActivity(SupportItemActivity.class);
                break;
            case R.id.video_editor_btn:
                MyApplication.getInstance().releaseResources();
                openActivity(VideoEditActivity.class);
                break;
            case R.id.album_btn:
                // The album needs only the two storage permissions and opens at
                // AppContext.mediaDir.
                new RxPermissions(WelcomeActivity.this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {

                        VLog.logInfo(granted);

                        if (granted) {
                            MyApplication.getInstance().releaseResources();

                            startActivity(MediaActivity.createIntentForPath(asContext(), AppContext.mediaDir));
                        } else {
                            Toast.makeText(asContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                        VLog.logError(throwable);

                        Toast.makeText(asContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                    }
                });
                break;

            case R.id.id_tv:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the label exactly as shown, including its ID: prefix, or empty text when
                // no ID is known.
                ClipData clip = ClipData.newPlainText(AppUtils.getAppLabel(), idTv.getText());
                clipboard.setPrimaryClip(clip);

                showToast("Copied");
                break;

            case R.id.product_name_tv:
                // The popup has one row per productNames entry, with a white 2-pixel divider
                // between rows. Each row is as tall as the product label, and the popup is as wide
                // as it.
                if (popupWindow == null) {
                    LinearLayout linearLayout = new LinearLayout(asContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    linearLayout.setBackgroundResource(R.drawable.product_name_select_bg);

                    // Ripple effect 水波纹
                    TypedValue typedValue = new TypedValue();
                    asContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                    int[] attribute = new int[]{android.R.attr.selectableItemBackground};
                    TypedArray array = asContext().getTheme().obtainStyledAttributes(typedValue.resourceId, attribute);


                    for (int i = 0; i < productNames.length; i++) {
                        String tag = productNames[i];

                        TextView textView = new TextView(asContext());
                        // All rows share the id product_item, so the product_item case tells them
                        // apart by the tag, which holds the product name.
                        textView.setId(R.id.product_item);
                        textView.setTag(tag);
                        textView.setTextSize(16f);
                        textView.setGravity(Gravity.CENTER);
                        textView.setText(tag);
                        textView.setTextColor(Color.WHITE);
                        textView.setBackground(array.getDrawable(0));

                        // Here view is the product label, so each row matches its height.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, view.getHeight());
                        linearLayout.addView(textView, params);

                        if (i != productNames.length - 1) {
                            View divider = new View(asContext());
                            divider.setBackgroundColor(Color.WHITE);
                            linearLayout.addView(divider, params = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, 2));
                        }

                        // Rows use this activity as their listener, so their taps arrive at the
                        // product_item case.
                        textView.setOnClickListener(this);
                    }


                    popupWindow = new PopupWindow(linearLayout, view.getWidth(), ActionBar.LayoutParams.WRAP_CONTENT);
                    // Focusable with a transparent background, the popup closes on an outside tap
                    // or the back key.
                    popupWindow.setFocusable(true);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popupWindow.setOutsideTouchable(true);
                }
                // Shown 10 pixels below the label, aligned with its left edge.
                popupWindow.showAsDropDown(view, 0, 10);
                break;

            case R.id.product_item:
                // Example: tapping the F7 row sets the label, droneType 3 and HACK_FLY.
                String tag = (String) view.getTag();
                productNameTv.setText(tag);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                ProtocolEnum protocol;
                // Tags are compared against productNames; an unknown tag leaves protocol and
                // droneType unchanged.
                if (tag.equals(productNames[0])) {
                    DroneApplication.droneType = 1;

                    protocol = ProtocolEnum.SJ;
                } else if (tag.equals(productNames[1])) {
                    DroneApplication.droneType = 2;

                    protocol = ProtocolEnum.SJ;
                } else if (tag.equals(productNames[2])) {
                    DroneApplication.droneType = 3;

                    protocol = ProtocolEnum.HACK_FLY;
                } else {
                    break;
                }
                DroneApplication.protocol = protocol;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);

        // The control button is not listed here, because requestPermissionsAndEnter handles its
        // clicks.
        productNameTv.setOnClickListener(this);
        learnBtn.setOnClickListener(this);
        supportBtn.setOnClickListener(this);
        videoEditorBtn.setOnClickListener(this);

        idTv.setOnClickListener(this);
        findViewById(R.id.album_btn).setOnClickListener(this);


        // Stored values other than 2 and 3 show "F11 GIM" with SJ but keep droneType as
        // stored, so 4 stays 4 until the poll overwrites it.
        DroneApplication.droneType = AppSettings.getInstance().getDroneType();

        ProtocolEnum protocol;
        // Example: a stored 3 shows F7 with HACK_FLY, while a stored 1 or 4 shows F11 GIM with SJ.
        if (DroneApplication.droneType == 2) {
            productNameTv.setText(productNames[1]);
            protocol = ProtocolEnum.SJ;
        } else if (DroneApplication.droneType == 3) {
            productNameTv.setText(productNames[2]);
            protocol = ProtocolEnum.HACK_FLY;
        } else {
            productNameTv.setText(productNames[0]);
            protocol = ProtocolEnum.SJ;
        }
        DroneApplication.protocol = protocol;

        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openActivity(LogListActivity.class);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        requestPermissionsAndEnter();

        // Registered after the bind, because onMessage writes to productNameTv.
        EventBus.getDefault().register(this);

        // 开启定时获取版本号,防止获取失败
        handler.sendEmptyMessageDelayed(2017, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps onMessage from writing to a destroyed screen's views.
        EventBus.getDefault().unregister(this);
        // The version poll ends with the screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage msg) {
        // Only type 10 updates the label; a droneType outside 1 to 3 leaves it as it was.
        if (msg.type == 10) {
            VLog.logInfo(msg);
            // The label follows droneType as last set by the poll, the menu or onCreate.
            if (DroneApplication.droneType == 1) {
                productNameTv.setText(productNames[0]);
            } else if (DroneApplication.droneType == 2) {
                productNameTv.setText(productNames[1]);
            } else if (DroneApplication.droneType == 3) {
                productNameTv.setText(productNames[2]);
            }
        }
    }
}
