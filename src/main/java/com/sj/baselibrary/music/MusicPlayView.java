/*
 * A panel that records over a chosen background track. It holds a title that opens the picker, a
 * start/stop button, a progress bar, a chronometer and an embedded SelectMusicView. A pick in the
 * picker sets selectMusicInfo and the title text. With a track chosen, the button asks for
 * confirmation and then calls togglePlay(true). togglePlay passes the path and a
 * RecordStateListener to RecordManager. The listener's onStart starts the track, progress and
 * timer, and its onStop tears them down. The button's tag holds a Boolean playing flag, which
 * onClick reads to choose between start and stop.
 */
package com.sj.baselibrary.music;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.lifecycle.RecordStateListener;
import app.player.RecordManager;
import app.res.DrawableIds;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.StringIds;

import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.VLog;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;

import java.io.IOException;

public class MusicPlayView extends RelativeLayout implements View.OnClickListener {


    /**
     * Plays the chosen track during recording. onStart creates it only when it is null, and onStop
     * releases it and sets it back to null.
     */
    private MediaPlayer mediaPlayer;
    private TextView title;
    private ImageButton backBtn;

    private SelectMusicView selectMusicView;

    private CustomButton playButton;

    private ProgressBar progressBar;
    private Chronometer timer;
    /**
     * Null until the picker returns an entry with a non-empty path, and set back to null when the
     * "none" entry is picked.
     */
    private MusicInfo selectMusicInfo;


    public MusicPlayView(Context context) {
        this(context, null);
    }

    public MusicPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, LayoutRes.viewMusicPlay, this);

        backBtn = findViewById(ResourceIds.backButton);
        title = findViewById(ResourceIds.musicTitle);
        playButton = findViewById(ResourceIds.playButton);
        timer = findViewById(ResourceIds.recordTimer);
        // The tag must start as a Boolean, because onClick casts it to boolean, and unboxing a
        // null tag would throw.
        playButton.setTag(false);
        progressBar = findViewById(ResourceIds.recordProgress);
        selectMusicView = findViewById(ResourceIds.selectMusicView);

        title.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // Each tick, about once a second, advances the progress by one. Example: a 30000 ms track
        // gives a max of 32, so the 32nd tick calls togglePlay(false).
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                int progress = progressBar.getProgress();
                progressBar.setProgress(++progress);
                if (progress >= progressBar.getMax()) {
                    VLog.logInfo("倒计时结束");//播放的背景音乐的时候
                    togglePlay(false);
                }
            }
        });
        // Tapping the panel outside its children hides the picker.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isVisible(selectMusicView)) {
                    selectMusicView.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Builds a new listener on each call, and RecordManager decides when its callbacks run.
     * selectMusicInfo must be non-null here, because its path is read for the call.
     */
    public void togglePlay(boolean isPlay) {
        RecordStateListener recordStateListener = new RecordStateListener() {
            @Override
            public void onStart() {//开始录制
                // The null check keeps a second onStart from starting a second player.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(selectMusicInfo.getPath());
                        mediaPlayer.prepare();
                    } catch (IOException ignore) {
                        ignore.printStackTrace();
                    }
                    mediaPlayer.start();
                }
                playButton.setTag(true);
                playButton.setBackgroundResource(DrawableIds.recordStopBg);

                // Whole seconds only: 30900 ms gives 30, and the max becomes 32.
                int time = (int) (selectMusicInfo.getDurationMs() / 1000);
                VLog.logInfos("sec", time);
                progressBar.setMax(time + 2);
                progressBar.setProgress(0);
                progressBar.setVisibility(VISIBLE);
                timer.setVisibility(VISIBLE);
                // Resetting the base makes the chronometer count from zero for this recording.
                timer.setBase(SystemClock.elapsedRealtime());
                timer.start();

                // The title and back button are disabled so the track cannot change and the panel
                // cannot close while recording.
                title.setEnabled(false);
                ViewUtils.setViewEnabled(backBtn, false);
            }

            @Override
            public void onStop() {//停止录制
                playButton.setTag(false);
                playButton.setBackgroundResource(DrawableIds.recordStartBg);

                progressBar.setVisibility(GONE);
                timer.setVisibility(INVISIBLE);
                timer.stop();
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                // Turns the controls back on that onStart disabled.
                title.setEnabled(true);
                ViewUtils.setViewEnabled(backBtn, true);

                Toast.makeText(getContext(), StringIds.recordFinished, Toast.LENGTH_SHORT).show();
            }
        };
        RecordManager.startPlaybackRecord(isPlay, selectMusicInfo.getPath(), recordStateListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Registers a new selection listener on every tap, replacing the one set before.
        if (id == ResourceIds.musicTitle) {
            selectMusicView.setOnSelectListener(new SelectMusicView.OnSelectListener() {
                @Override
                public void onSelect(MusicInfo musicInfo) {
                    // An empty path means the "none" entry was picked. The title goes back to the
                    // hint, and the play button will then report that nothing is selected.
                    if (ByteUtils.isEmpty(musicInfo.getPath())) {
                        title.setTextColor(Color.WHITE);
                        title.setText(StringIds.musicSelectHint);
                        selectMusicInfo = null;
                    } else {
                        title.setTextColor(Color.parseColor("#118BD6"));
                        String content = String.format(getResources().getString(StringIds.musicTitleFormat), musicInfo.getTitle(), musicInfo.getDurationText());
                        title.setText(content);
                        selectMusicInfo = musicInfo;
                    }
                }
            });
            if (ViewUtils.isVisible(selectMusicView)) {
                selectMusicView.setVisibility(GONE);
            } else {
                selectMusicView.setVisibility(VISIBLE);
            }

        } else if (id == ResourceIds.playButton) {
            if (ViewUtils.isVisible(selectMusicView)) {
                selectMusicView.setVisibility(GONE);
            }

            // Stops here before the tag check, because togglePlay needs a chosen track.
            if (selectMusicInfo == null) {
                Toast.makeText(getContext(), StringIds.musicNotSelected, Toast.LENGTH_SHORT).show();
                return;
            }
            // A false tag means not recording, so confirmation is asked first. The duration text
            // fills two of the format arguments.
            if (!(boolean) playButton.getTag()) {
                new AlertDialog.Builder(getContext()).setMessage(String.format(getResources().getString(StringIds.recordConfirmFormat), selectMusicInfo.getTitle(), selectMusicInfo.getDurationText(), selectMusicInfo.getDurationText()))
                        .setNegativeButton(StringIds.cancel, null).setPositiveButton(StringIds.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        togglePlay(true);
                    }
                }).show();
            } else {
                // A true tag means recording, so this stops it without asking.
                togglePlay(false);
            }


        }

    }

    /**
     * The host supplies the back button's handler, and it replaces any earlier one.
     */
    public void setOnCloseListener(OnClickListener onClickListener) {
        backBtn.setOnClickListener(onClickListener);
    }
}
