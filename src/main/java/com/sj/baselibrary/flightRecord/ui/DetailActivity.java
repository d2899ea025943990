/*
 * Replays a recorded flight taken from the FlyInfoBean in the "FLY_INFO" intent extra. A seek bar
 * indexes the per-sample list, and every progress change redraws the height, distance and speed
 * texts, the control-stick icons and the map marker for that sample. A main-thread Handler drives
 * playback: message 0 shows the current sample and schedules the next one every 1000/playSpeed ms,
 * and message 2 draws the whole flight path 1.5 s after the views are bound. The share button
 * writes the flight as JSON to the external cache and sends it through a FileProvider Uri.
 * onCreate must load flyInfo and flyDetails before bindViews, which reads both.
 */
package com.sj.baselibrary.flightRecord.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.ButterKnife;

import app.ui.BaseActivity;
import app.res.DrawableIds;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.StringIds;
import app.drone.alerts.AppSettings;
import app.drone.alerts.FileUtils;
import app.drone.alerts.OrientationSensor;
import app.drone.alerts.UnitConverter;

import com.google.gson.Gson;
import com.sj.baselibrary.model.FlyDetailInfoBean;
import com.sj.baselibrary.model.FlyInfoBean;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.view.Custom2MapView;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailActivity extends BaseActivity implements OrientationSensor.OrientationListener{


    CustomButton backButton, playButton, speedButton, togglePanelsButton, infoToggleButton, shareButton;


    TextView maxDistanceText, durationText, heightText, homeDistanceText, horizontalSpeedText, verticalSpeedText;

    Custom2MapView mapView;



    RelativeLayout topPanel, bottomPanel, infoPanel;

    SeekBar playbackSeekBar;

    ImageView upArrow, downArrow, leftRotateIcon, rightRotateIcon;

    ImageView forwardIcon, backIcon, leftIcon, rightIcon;


    /**
     * Samples in recorded order. A seek bar progress value is used directly as an index into this
     * list.
     */
    private List<FlyDetailInfoBean> flyDetails;
    private FlyInfoBean flyInfo;
    /**
     * Kept equal to the seek bar progress by onProgressChanged. Playback steps it forward one
     * sample at a time.
     */
    private int playIndex = 0;
    /**
     * Divides the 1000 ms step delay. Speeds 1, 2, 4 and 8 give steps of 1000, 500, 250 and 125
     * ms.
     */
    private int playSpeed = 1;

    /**
     * Read once in bindViews from AppSettings. 5 selects feet, 15 selects km/h for horizontal
     * speed, and any other value shows plain metres.
     */
    private int unitMode;




    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so handleMessage can touch views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler playbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // setProgress fires onProgressChanged, which shows this sample before the
                    // index advances. With 3 samples the steps show 0, 1 and 2. At index 2 the
                    // test 2 < 2 fails, so progress returns to 0, sample 0 is shown, and playback
                    // stops.
                    playbackSeekBar.setProgress(playIndex);
                    if (playIndex < flyDetails.size()-1) {
                        playIndex++;
                        // Integer division gives the step delay, for example 1000 / 4 = 250 ms.
                        sendEmptyMessageDelayed(0, 1000 / playSpeed);
                    } else {
                        playbackSeekBar.setProgress(0);
                        playbackSeekBar.setProgress(0);
                        playButton.setImageResource(DrawableIds.playIcon);
                        // false in the tag marks playback as stopped, so the next tap on the play
                        // button resumes it.
                        playButton.setTag(false);
                    }
                }
                break;
                case 2:
                    List<LngLat> list = new ArrayList<>();
                    for (FlyDetailInfoBean infoBean : flyDetails) {
                        // Samples with a zero latitude or longitude are left out of the path.
                        // LngLat takes longitude first.
                        if(infoBean.getLat()!=0 && infoBean.getLon()!=0)
                        list.add(new LngLat(infoBean.getLon(), infoBean.getLat()));
                    }
                    mapView.drawFlightPath(list);

                    break;
            }
        }
    };


    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        playbackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both user drags and programmatic setProgress calls land here, which makes this
                // the one place the screen follows the index.
                playIndex = progress;
                updateFlightData(playIndex);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar cancels any pending step, so playback cannot move the index
                // while the user drags.
                playbackHandler.removeMessages(0);
                playButton.setImageResource(DrawableIds.playIcon);
                playButton.setTag(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the current playing flag, and the new state is its inverse.
                // bindViews sets the tag to false before this listener can fire, so the cast
                // always has a value. Resuming continues from playIndex rather than from the
                // start.
                boolean isPlaying = !(boolean) playButton.getTag();
                if (isPlaying) {
                    playButton.setImageResource(DrawableIds.pauseIcon);
                    playbackHandler.sendEmptyMessage(0);
                } else {
                    playButton.setImageResource(DrawableIds.playIcon);
                    playbackHandler.removeMessages(0);
                }
                playButton.setTag(isPlaying);
            }
        });

        togglePanelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isVisible(topPanel)) {
                    ViewUtils.hide(topPanel, bottomPanel);
                } else {
                    ViewUtils.show(topPanel, bottomPanel);
                }
            }
        });

        speedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speed cycles 1 → 2 → 4 → 8 → 1. Any other value falls to 1.
                if (playSpeed == 1) {
                    playSpeed = 2;
                    speedButton.setImageResource(DrawableIds.speedIcon2x);
                } else if (playSpeed == 2) {
                    playSpeed = 4;
                    speedButton.setImageResource(DrawableIds.speedIcon4x);
                } else if (playSpeed == 4) {
                    playSpeed = 8;
                    speedButton.setImageResource(DrawableIds.speedIcon8x);
                } else {
                    playSpeed = 1;
                    speedButton.setImageResource(DrawableIds.speedIcon1x);
                }
            }
        });

        infoToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isVisible(infoPanel)) {
                    infoPanel.setVisibility(View.GONE);
                    infoToggleButton.setImageResource(DrawableIds.panelHideIcon);
                } else {
                    infoPanel.setVisibility(View.VISIBLE);
                    infoToggleButton.setImageResource(DrawableIds.panelShowIcon);
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(DetailActivity.this)
                        .setMessage(StringIds.shareLogMessage)
                        .setNegativeButton(StringIds.cancelButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(StringIds.shareButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The whole FlyInfoBean, including every sample, is serialized and
                                // written to a file named after its log date plus ".txt" in
                                // external cache. If writing fails, the stack trace is printed and
                                // nothing is shared.
                                Gson gson = new Gson();
                                String detail = gson.toJson(flyInfo);
                                try {
                                    File file = new File(getExternalCacheDir(), flyInfo.getLogDate() + ".txt");
                                    FileUtils.writeFileText(detail, file);
                                    shareFile(file);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }


                            }
                        })
                        .show();
            }
        });
    }

    /**
     * i must be a valid index into flyDetails; the seek bar's max of size-1 keeps progress within
     * range. Unit 5 converts all four values with metersToFeet, unit 15 passes only horizontal
     * speed through scaleSpeedPerHour and labels it km/h, and any other unit shows raw values.
     */
    private void updateFlightData(int i) {
        FlyDetailInfoBean currentData = flyDetails.get(i);
        //更新UI
        switch (unitMode) {
            case 5:
                heightText.setText(UnitConverter.formatWithValue("%s ft",UnitConverter.metersToFeet(currentData.getH())));
                homeDistanceText.setText(UnitConverter.formatWithValue("%s ft",UnitConverter.metersToFeet(currentData.getD())));
                horizontalSpeedText.setText(UnitConverter.formatWithValue("%s ft/s",UnitConverter.metersToFeet(currentData.getHs())));
                verticalSpeedText.setText(UnitConverter.formatWithValue("%s ft/s",UnitConverter.metersToFeet(currentData.getVs())));
                break;
            case 15:
                heightText.setText(UnitConverter.formatWithValue("%s m",currentData.getH()));
                homeDistanceText.setText(UnitConverter.formatWithValue("%s m",currentData.getD()));
                horizontalSpeedText.setText(UnitConverter.formatWithValue("%s km/h",UnitConverter.scaleSpeedPerHour(currentData.getHs())));
                verticalSpeedText.setText(UnitConverter.formatWithValue("%s m/s",currentData.getVs()));
                break;
            default:
                heightText.setText(UnitConverter.formatWithValue("%s m",currentData.getH()));
                homeDistanceText.setText(UnitConverter.formatWithValue("%s m",currentData.getD()));
                horizontalSpeedText.setText(UnitConverter.formatWithValue("%s m/s",currentData.getHs()));
                verticalSpeedText.setText(UnitConverter.formatWithValue("%s m/s",currentData.getVs()));
                break;
        }

        // Each stick icon is shown active only when its flag equals exactly 1; any other value
        // shows the inactive image.
        if (currentData.getUp()==1) {
            upArrow.setImageResource(DrawableIds.activeUpIcon);
        } else {
            upArrow.setImageResource(DrawableIds.inactiveUpIcon);
        }
        if (currentData.getDown()==1) {
            downArrow.setImageResource(DrawableIds.activeDownIcon);
        } else {
            downArrow.setImageResource(DrawableIds.inactiveDownIcon);
        }
        if (currentData.getLefrRotate()==1) {
            leftRotateIcon.setImageResource(DrawableIds.activeLeftIcon);
        } else {
            leftRotateIcon.setImageResource(DrawableIds.inactiveLeftIcon);
        }
        if (currentData.getRightRotate()==1) {
            rightRotateIcon.setImageResource(DrawableIds.activeRightIcon);
        } else {
            rightRotateIcon.setImageResource(DrawableIds.inactiveRightIcon);
        }

        // The forward, back, left and right indicators reuse the same arrow drawables as the
        // climb, descend and rotate indicators.
        if (currentData.getFont()==1) {
            forwardIcon.setImageResource(DrawableIds.activeUpIcon);
        } else {
            forwardIcon.setImageResource(DrawableIds.inactiveUpIcon);
        }
        if (currentData.getBack()==1) {
            backIcon.setImageResource(DrawableIds.activeDownIcon);
        } else {
            backIcon.setImageResource(DrawableIds.inactiveDownIcon);
        }
        if (currentData.getLeft()==1) {
            leftIcon.setImageResource(DrawableIds.activeLeftIcon);
        } else {
            leftIcon.setImageResource(DrawableIds.inactiveLeftIcon);
        }
        if (currentData.getRight()==1) {
            rightIcon.setImageResource(DrawableIds.activeRightIcon);
        } else {
            rightIcon.setImageResource(DrawableIds.inactiveRightIcon);
        }

        // When either coordinate is zero the marker is not moved and keeps the previous sample's
        // position.
        if(currentData.getLat()!=0&&currentData.getLon()!=0)
        mapView.updateTargetMarker(currentData.getLon(), currentData.getLat(), currentData.getAngle());
    }


    /**
     * Besides binding views, this fills the texts that do not change during playback, sets up the
     * seek bar range, and queues the path drawing. It needs flyInfo and flyDetails to be loaded
     * already.
     */
    public void bindViews() {
        backButton = findViewById(ResourceIds.backButton);
        maxDistanceText = findViewById(ResourceIds.maxDistanceText);
        durationText = findViewById(ResourceIds.durationText);
        heightText = findViewById(ResourceIds.heightText);
        homeDistanceText = findViewById(ResourceIds.homeDistanceText);
        horizontalSpeedText = findViewById(ResourceIds.horizontalSpeedText);
        verticalSpeedText = findViewById(ResourceIds.verticalSpeedText);
        mapView = findViewById(ResourceIds.flightMapView);
        playButton = findViewById(ResourceIds.playButton);
        playbackSeekBar = findViewById(ResourceIds.playbackSeekBar);
        upArrow = findViewById(ResourceIds.upArrow);
        downArrow = findViewById(ResourceIds.downArrow);
        leftRotateIcon = findViewById(ResourceIds.leftRotateIcon);
        rightRotateIcon = findViewById(ResourceIds.rightRotateIcon);
        topPanel = findViewById(ResourceIds.topPanel);
        forwardIcon = findViewById(ResourceIds.forwardIcon);
        backIcon = findViewById(ResourceIds.backIcon);
        leftIcon = findViewById(ResourceIds.leftIcon);
        rightIcon = findViewById(ResourceIds.rightIcon);
        bottomPanel = findViewById(ResourceIds.bottomPanel);
        togglePanelsButton = findViewById(ResourceIds.togglePanelsButton);
        speedButton = findViewById(ResourceIds.speedButton);
        infoPanel = findViewById(ResourceIds.infoPanel);
        infoToggleButton = findViewById(ResourceIds.infoToggleButton);
        shareButton = findViewById(ResourceIds.shareButton);



        mapView.initMap(this);
        // 周期
        double flightDuration = flyInfo.getFlightDuration()/60.0;
        // The duration is divided by 60.0 and shown with two decimals, for example 150 becomes
        // "2.50 min".
        durationText.setText(String.format(Locale.getDefault(),"%.2f min", flightDuration));


        unitMode = AppSettings.getInstance().getUnit();
        // Cases are matched by value, so 15 still reaches its own branch even though default is
        // written before it.
        switch (unitMode) {
            case 5:
                maxDistanceText.setText(UnitConverter.formatWithValue("%s ft",UnitConverter.metersToFeet(flyInfo.getMaxDistance())));//最大飞行距离
                heightText.setText(UnitConverter.formatWithValue("%s ft",0.0F));//高度
                homeDistanceText.setText(UnitConverter.formatWithValue("%s ft",0.0F));//距家距离
                horizontalSpeedText.setText(UnitConverter.formatWithValue("%s ft/s",0.0F));//水平速度
                verticalSpeedText.setText(UnitConverter.formatWithValue("%s ft/s",0.0F));//垂直速度
                break;
            default:
                maxDistanceText.setText(UnitConverter.formatWithValue("%s m",flyInfo.getMaxDistance()));//最大飞行距离
                heightText.setText(UnitConverter.formatWithValue("%s m",0.0F));//高度
                homeDistanceText.setText(UnitConverter.formatWithValue("%s m",0.0F));//距家距离
                horizontalSpeedText.setText(UnitConverter.formatWithValue("%s m/s",0.0F));//水平速度
                verticalSpeedText.setText(UnitConverter.formatWithValue("%s m/s",0.0F));//垂直速度

                break;
            case 15:
                maxDistanceText.setText(UnitConverter.formatWithValue("%s m",flyInfo.getMaxDistance()));//最大飞行距离
                heightText.setText(UnitConverter.formatWithValue("%s m",0.0F));//高度
                homeDistanceText.setText(UnitConverter.formatWithValue("%s m",0.0F));//距家距离
                horizontalSpeedText.setText(UnitConverter.formatWithValue("%s km/h",0.0F));//水平速度
                verticalSpeedText.setText(UnitConverter.formatWithValue("%s m/s",0.0F));//垂直速度
                break;
        }


        // A max of size-1 lets progress 0..size-1 map one-to-one onto sample indexes.
        playbackSeekBar.setMax(flyDetails.size() - 1);
        playButton.setTag(false);
        // Message 2 draws the full path once, 1500 ms from now.
        playbackHandler.sendEmptyMessageDelayed(2, 1500);

    }

    /**
     * 分享文件
     * @param file
     */
    public void shareFile(File file) {
        // A file:// Uri in a send intent throws FileUriExposedException on Android 7+; the app's
        // FileProvider serves the file instead.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The read grant lets the app the user picks open the content Uri that the FileProvider
        // issued.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "share"));
    }


    @Override
    public void onOrientationChanged(float heading) {
        // The heading is mirrored rather than wrapped. A heading of 30 gives 240, and a heading of
        // 300 gives -30.
        float rotation = 360-(heading + 90);
        if (mapView != null) {
            mapView.setOrientation((int) rotation);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(LayoutRes.flightDetailLayout);
        ButterKnife.bind(this);

        // The extra must hold a FlyInfoBean. flyDetails comes from it here because bindViews reads
        // both fields.
        flyInfo = (FlyInfoBean) getIntent().getSerializableExtra("FLY_INFO");
        flyDetails = flyInfo.getData();
        bindViews();
        setupListeners();
        playbackSeekBar.setProgress(0);
        OrientationSensor.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The playback steps and the delayed path drawing end with the screen.
        playbackHandler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
        OrientationSensor.getInstance().removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
}
