/*
 * Plays the selected video clips back to back as one timeline, each trimmed to its cut range, with
 * optional background music. onCreate reads the clip files from the intent, measures each clip and
 * grabs its thumbnails; the adapter lists the clips, and the custom progress bar spans the summed
 * trimmed lengths. currentIndex ties together the VideoView, the 100 ms progress loop, seeking and
 * item highlighting. The loop and the completion callback both advance to the next clip, and
 * seeking maps a timeline position to a clip plus an offset. Export packs the clips into an
 * EditorProject for SaveActivity, and music chosen in a picker activity comes back through
 * onActivityResult.
 */
package com.valdelix.videoeditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valdelix.videoeditor.adapter.EditorItemAdapter;
import com.valdelix.videoeditor.media.AnimationUtil;
import com.valdelix.videoeditor.media.Logger;
import com.valdelix.videoeditor.model.AudioItem;
import com.valdelix.videoeditor.model.EditorItemBean;
import com.valdelix.videoeditor.model.EditorProject;
import com.valdelix.videoeditor.model.LocalMusic;
import com.valdelix.videoeditor.widget.CustomProgressBar;
import com.valdelix.videoeditor.widget.CustomRecyclerView;
import com.valdelix.videoeditor.widget.EditorItemView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 多个视频编辑页面
 * 目前做如下功能
 * <p>
 * 1. 所有视频按顺序排列播放
 * <p>
 * 2. 进度条可以拖动
 * <p>
 * 3. 每段视频根据裁剪范围来设置进度区间
 * <p>
 * 4. 控制播放暂停
 */
public class EditorActivity extends AppCompatActivity implements EditorItemView.OnCutListener, CustomProgressBar.OnSeekListener {

    /**
     * 布局的一些控件申明
     */
    private CustomRecyclerView recyclerView;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private CustomProgressBar progressBar;
    private ImageView playPauseButton;
    private VideoView videoView;
    private TextView exportButton;

    /**
     * Item的数据源
     */
    private final List<EditorItemBean> editorItems = new ArrayList<>();
    /**
     * Item的适配器
     */
    private EditorItemAdapter itemAdapter;
    /**
     * 记录播放到第几个Item
     */
    private int currentIndex = 0;
    /**
     * 格式化当前的播放进度的时间格式
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
    /**
     * 定时任务
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 所有片段的总时长
     */
    private int totalDuration;

    /**
     * 音乐控制组件
     */
    private ImageButton backButton;
    private ImageButton editButton;
    private LinearLayout editPanel;
    private Button musicButton;
    private ImageButton closeEditPanelButton;
    private ImageButton volumeButton;
    private Button clearButton;
    private Button helpButton;

    /**
     * 选中的播放音乐
     */
    private LocalMusic selectedMusic;
    /**
     * 背景音乐播放器
     */
    private MediaPlayer musicPlayer;
    /**
     * 当前切换的视频文件播放器
     */
    private MediaPlayer clipPlayer;
    /**
     * 是否开启原音音量
     */
    private boolean volumeOn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Times on the timeline, not clock times: no zone offset may shift their minutes.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        //布局id
        setContentView(LayoutIds.activity_editor);
        // Expects a non-empty list under "SELECTED"; each entry becomes one clip in the order
        // given, and restartPlayback later reads the first one.
        List<AudioItem> selected = (List<AudioItem>) getIntent().getSerializableExtra("SELECTED");
        for (AudioItem item : selected) {
            EditorItemBean bean = new EditorItemBean();
            bean.setFile(item.getFile());
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(item.getFile().getAbsolutePath());
            // The duration comes back as a string of milliseconds, or null when the file reports
            // none; such a clip is treated as 0 ms long.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (TextUtils.isEmpty(duration)) {
                duration = "0";
            }
            bean.setDuration(Integer.parseInt(duration));
            // 按时长等分截取缩略图
            for (int i = 0; i < bean.getThumbnails().length; i++) {
                // Frames are taken at quarter steps of the duration, converted to microseconds.
                // For a 10000 ms clip, 10000 / 4 = 2500, so i = 0 asks for 2,500,000 us, i = 1 for
                // 5,000,000 us, and so on. Integer division drops any remainder before the
                // multiply.
                Bitmap bitmap = retriever.getFrameAtTime(bean.getDuration() / 4 * (i + 1) * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                bean.getThumbnails()[i] = bitmap;
            }
            editorItems.add(bean);
        }
        // 初始化控件
        initViews();
        // 绑定事件监听器
        bindListeners();
        // 更新总时长文本
        refreshTotalDuration();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback always restarts from the first clip when the screen returns, so a paused
        // position is not kept. On first launch this runs after initViews has already started
        // playback once.
        restartPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same pause steps as the video tap handler: play icon at full alpha, and the edit
        // button's rotate animation stops with the music.
        if (videoView.isPlaying()) {
            videoView.pause();
            AnimationUtil.pauseFadeAnimation();
            playPauseButton.setAlpha(1f);
            playPauseButton.setImageResource(DrawableIds.ic_play);
            if (musicPlayer != null) {
                musicPlayer.pause();
                editButton.clearAnimation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress loop and the music end with the screen.
        handler.removeCallbacks(progressUpdater);
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * 片段裁剪范围改变后重新计算时长并从头播放
     *
     * @param item
     */
    @Override
    public void onCutEnd(EditorItemBean item) {
        Logger.info(item);
        // The item's start or end time changed, so the total and the progress bar are rebuilt
        // before playback restarts at clip 0 rather than keeping the old position.
        refreshTotalDuration();
        restartPlayback();
    }

    /**
     * 初始化与绑定
     */
    private void initViews() {
        recyclerView = findViewById(ViewIds.recycler_view);
        currentTimeText = findViewById(ViewIds.current_time_tv);
        totalTimeText = findViewById(ViewIds.total_time_tv);
        progressBar = findViewById(ViewIds.progress_bar);
        playPauseButton = findViewById(ViewIds.play_iv);
        videoView = findViewById(ViewIds.video_view);
        exportButton = findViewById(ViewIds.export_tv);

        backButton = findViewById(ViewIds.back_btn);
        editButton = findViewById(ViewIds.edit_btn);
        editPanel = findViewById(ViewIds.edit_panel);
        // 1、添加背景音乐
        musicButton = findViewById(ViewIds.music_btn);
        // 关闭编辑音乐面板
        closeEditPanelButton = findViewById(ViewIds.close_panel_btn);
        // 原音开关
        volumeButton = findViewById(ViewIds.volume_btn);
        // 取消背景音乐
        clearButton = findViewById(ViewIds.clear_music_btn);
        helpButton = findViewById(ViewIds.help_btn);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter holds the same list object, so selection flags set in refreshItemSelection
        // show once notifyDataSetChanged runs.
        itemAdapter = new EditorItemAdapter(editorItems, this);
        recyclerView.setAdapter(itemAdapter);
        // Starts playback as soon as the views exist; onResume calls restartPlayback again.
        restartPlayback();
    }

    /**
     * 绑定事件监听器
     */
    private void bindListeners() {
        //进度条监听
        progressBar.setOnSeekBarChangeListener(this);
        // 返回键
        backButton.setOnClickListener(new OnClickListener() {
            private void finishActivity(DialogInterface d, int i) {
                finish();
            }

            @Override
            public void onClick(View v) {
                // Leaves only when the positive button is pressed; the negative button just closes
                // the prompt.
                new AlertDialog.Builder(EditorActivity.this).setMessage(StringIds.exit_editor_message)
                        .setPositiveButton(StringIds.confirm, (d, i) -> finishActivity(d, i))
                        .setNegativeButton(StringIds.cancel, null).show();
            }
        });
        // 播放完成后播放下一个片段
        videoView.setOnCompletionListener(mp -> onPlaybackCompleted(mp));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //原音开关
                if (!volumeOn) {
                    // Each loaded file gets a new player, so the mute choice is reapplied on every
                    // prepare. volumeButton only reaches the player current at the time of the
                    // tap.
                    mp.setVolume(0, 0);
                }
                // Kept for volumeButton; it stays null until the first clip prepares, and volume
                // taps are ignored until then.
                clipPlayer = mp;
                // The progress loop is restarted only when clip 0 prepares, which happens on every
                // restart and when a seek lands in clip 0. Removing the pending callback first
                // keeps a single self-reposting loop.
                if (currentIndex == 0) {
                    handler.removeCallbacks(progressUpdater);
                    handler.postDelayed(progressUpdater, 100);
                }
            }
        });
        // 视频播放/暂停的点击监听
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    AnimationUtil.pauseFadeAnimation();
                    playPauseButton.setAlpha(1f);
                    playPauseButton.setImageResource(DrawableIds.ic_play);
                    if (musicPlayer != null) {
                        musicPlayer.pause();
                        editButton.clearAnimation();
                    }
                } else {
                    // currentIndex equals the list size only after playNextClip has run past the
                    // last clip, so a tap then replays from the start instead of resuming.
                    if (currentIndex == editorItems.size()) {
                        restartPlayback();
                    } else {
                        videoView.start();
                        if (musicPlayer != null) {
                            musicPlayer.start();
                            editButton.startAnimation(AnimationUtil.createRotateAnimation());
                        }
                    }
                    playPauseButton.setImageResource(DrawableIds.ic_pause);
                    AnimationUtil.fadeOut(playPauseButton);
                }
            }
        });
        // 导出，总时长超过限制时提示
        exportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is 5 * 60 * 1000 + 1000 = 301000 ms. A 300500 ms project is exported;
                // a 301001 ms project only shows the toast.
                if (totalDuration > 5 * 60 * 1000 + 1000) {
                    Toast.makeText(EditorActivity.this, StringIds.duration_too_long, Toast.LENGTH_SHORT).show();
                    return;
                }
                EditorProject project = new EditorProject();
                project.setMusic(selectedMusic);
                // volumeOn travels to the export as the keep-original-audio flag.
                project.setKeepOriginalAudio(volumeOn);

                List<EditorProject.Clip> clipList = new ArrayList<>();
                for (EditorItemBean item : editorItems) {
                    EditorProject.Clip clip = new EditorProject.Clip();
                    clip.setFile(item.getFile());
                    // Length is the clip's full duration; the cut range travels separately as
                    // start and end times.
                    clip.setLength(item.getDuration());
                    clip.setStartTime(item.getStartTime());
                    clip.setEndTime(item.getEndTime());
                    clipList.add(clip);
                }
                project.setClips(clipList);
                Intent intent = new Intent(EditorActivity.this, SaveActivity.class);
                intent.putExtra("SAVE_OPUS_BEAN", project);
                // Request 1001: when SaveActivity returns 200, onActivityResult finishes this
                // screen as well.
                startActivityForResult(intent, 1001);
            }
        });
        // 1、编辑按钮显示面板
        editButton.setOnClickListener(v -> showEditPanel(v));
        // 2、打开本地音乐列表
        musicButton.setOnClickListener(v -> openMusicPicker(v));
        // 关闭按钮
        closeEditPanelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear button and openMusicPicker close the panel through this handler via
                // callOnClick.
                editButton.setVisibility(View.VISIBLE);
                editPanel.setVisibility(View.GONE);
            }
        });
        // 音量开关
        volumeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag changes only when a player exists to apply it to; onPrepared carries a
                // muted state over to later clips.
                if (clipPlayer != null) {
                    volumeOn = !volumeOn;
                    if (volumeOn) {
                        volumeButton.setImageResource(DrawableIds.ic_volume_on);
                        clipPlayer.setVolume(1f, 1f);
                    } else {
                        volumeButton.setImageResource(DrawableIds.ic_volume_off);
                        clipPlayer.setVolume(0f, 0f);
                    }
                }
            }
        });
        // 取消背景音乐
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no music selected, export carries none and the null checks skip music
                // control everywhere.
                selectedMusic = null;
                if (musicPlayer != null) {
                    musicPlayer.release();
                    musicPlayer = null;
                }
                editButton.clearAnimation();
                closeEditPanelButton.callOnClick();
            }
        });
        // 帮助按钮
        helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(EditorActivity.this, StringIds.help_tip, Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * 从第一个片段重新开始播放
     */
    private void restartPlayback() {
        // Requires at least one clip, since it loads index 0 and seeks to that clip's start time
        // in milliseconds from the file's start.
        playPauseButton.setImageResource(DrawableIds.ic_pause);
        AnimationUtil.fadeOut(playPauseButton);
        currentIndex = 0;
        videoView.setVideoPath(editorItems.get(currentIndex).getFile().getAbsolutePath());
        videoView.seekTo(editorItems.get(currentIndex).getStartTime());
        videoView.start();
        if (musicPlayer != null) {
            // Music restarts at 0 so it lines up with timeline position 0, matching
            // onProgressChanged, which seeks music to the timeline position itself.
            musicPlayer.seekTo(0);
            musicPlayer.start();
            editButton.startAnimation(AnimationUtil.createRotateAnimation());
        }
        refreshItemSelection();
    }


    /**
     * 重新计算总时长与时长进度条
     */
    private void refreshTotalDuration() {
        totalDuration = 0;
        for (EditorItemBean item : editorItems) {
            // Sums the trimmed lengths. Clips cut to 1000–4000 ms and 500–3000 ms give 3000 + 2500
            // = 5500 ms, shown as 00:05.
            totalDuration += (item.getEndTime() - item.getStartTime());
        }
        currentTimeText.setText("00:00");
        totalTimeText.setText(timeFormat.format(new Date(totalDuration)));
        // Passes the list itself, so the bar sees the recomputed ranges.
        progressBar.setEditorItemBeanList(editorItems);
    }


    /**
     * 播放完成后播放下一个片段
     *
     * @param mp
     */
    private void onPlaybackCompleted(MediaPlayer mp) {
        Logger.info("---playNext-----");
        // Completion fires when a file reaches its real end, which covers clips cut at the file's
        // end; the loop only advances once the position passes a clip's end time.
        playNextClip();
    }

    /**
     * 显示编辑面板
     *
     * @param view
     */
    private void showEditPanel(View view) {
        editButton.setVisibility(View.GONE);
        editPanel.setVisibility(View.VISIBLE);
    }

    /**
     * 打开音乐选择页面
     *
     * @param view
     */
    private void openMusicPicker(View view) {
        // Request 1000: onActivityResult loads the chosen track when the picker returns 200.
        startActivityForResult(new Intent(this, SelectLocalMusicActivity.class), 1000);
        closeEditPanelButton.callOnClick();
    }

    /**
     * 定时刷新播放进度
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread for the life of the activity: every 100 ms while playing,
            // every 200 ms otherwise. onDestroy stops the reposting.
            if (videoView.isPlaying()) {
                //播放中
                int videoPos = videoView.getCurrentPosition();
                // The switch is checked once per tick, so up to about 100 ms beyond the cut end
                // can play before the next clip loads.
                if (videoPos > editorItems.get(currentIndex).getEndTime()) {
                    playNextClip();
                } else {
                    // 已播时长=当前视频播放到的位置-裁剪后视频的起始位置
                    int playPos = videoPos - editorItems.get(currentIndex).getStartTime();
                    if (playPos < 1) playPos = 1;//起始位置最小值为1ms
                    //已播时长=上一个视频的位置+当前已播时长
                    for (int i = 0; i < currentIndex; i++)
                        playPos += editorItems.get(i).getPlayDuration();
                    currentTimeText.setText(timeFormat.format(new Date(playPos)));
                    progressBar.setPlayPosition(playPos);
                }
                // Reposts itself; the paused branch keeps the loop alive at a slower rate.
                handler.postDelayed(this, 100);
            } else {
                handler.postDelayed(this, 200);
            }
        }
    };

    /**
     * 刷新视频item的选中状态
     */
    private void refreshItemSelection() {
        for (int i = 0; i < editorItems.size(); i++) {
            // Exactly one item is marked, or none once currentIndex has run past the end.
            editorItems.get(i).setSelected(i == currentIndex);
        }
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * 播放下一个片段，全部播放完成后暂停
     */
    private void playNextClip() {
        // Frees the current clip's player before the next path is set or playback stops at the
        // end.
        videoView.suspend();
        currentIndex++;
        // Past the last clip, currentIndex is left equal to the list size, which the video tap
        // handler reads as a signal to restart.
        if (currentIndex >= editorItems.size()) {
            Logger.info("全部播放完成");
            if (musicPlayer != null) {
                musicPlayer.pause();
            }
            editButton.clearAnimation();
            AnimationUtil.pauseFadeAnimation();
            playPauseButton.setAlpha(1f);
            playPauseButton.setImageResource(DrawableIds.ic_play);
        } else {
            videoView.setVideoPath(editorItems.get(currentIndex).getFile().getAbsolutePath());
            // Every clip starts at its own cut start, not at the beginning of its file.
            videoView.seekTo(editorItems.get(currentIndex).getStartTime());
            Logger.info(editorItems.get(currentIndex));
            videoView.start();
        }
        refreshItemSelection();
    }

    /**
     * 按下裁剪手柄时暂停播放
     */
    @Override
    public void onCutStart() {
        // Playback stays paused while a cut handle is held; onCutEnd then restarts from clip 0
        // with the new ranges.
        if (videoView.isPlaying()) {
            videoView.pause();
            AnimationUtil.pauseFadeAnimation();
            playPauseButton.setAlpha(1f);
            playPauseButton.setImageResource(DrawableIds.ic_play);
        }
        if (musicPlayer != null) {
            musicPlayer.pause();
            editButton.clearAnimation();
        }
    }

    /**
     * 拖动结束后继续播放
     */
    @Override
    public void onStopTracking() {
        // Resumes both video and music. The selection refresh covers a clip switch made in
        // onProgressChanged.
        if (!videoView.isPlaying()) {
            playPauseButton.setImageResource(DrawableIds.ic_pause);
            AnimationUtil.fadeOut(playPauseButton);
            videoView.start();
        }
        if (musicPlayer != null) {
            musicPlayer.start();
            editButton.startAnimation(AnimationUtil.createRotateAnimation());
        }
        refreshItemSelection();
    }

    /**
     * 滑动进度条时调用 拖动进度条逻辑
     *
     * @param progress
     */
    @Override
    public void onProgressChanged(int progress) {
        // Walks the clips, adding up trimmed lengths until the running sum reaches progress. With
        // lengths 3000 and 2500 and progress 4200, the first sum is 3000, which is too small, and
        // the second is 5500, so clip 1 is chosen. Progress exactly 3000 lands at the end of clip
        // 0, and progress beyond the total matches no clip and changes nothing.
        int clipIndex = 0;
        int playPos = 0;
        for (; clipIndex < editorItems.size(); clipIndex++) {
            EditorItemBean item = editorItems.get(clipIndex);
            int duration = item.getEndTime() - item.getStartTime();
            playPos += duration;
            if (progress <= playPos) {
                // When the position falls in another clip, that clip's file is loaded first; the
                // player then seeks to the position inside the file either way.
                if (currentIndex != clipIndex) {
                    currentIndex = clipIndex;
                    videoView.setVideoPath(item.getFile().getAbsolutePath());
                }
                // Offset inside the chosen clip plus its start: 4200 - (5500 - 2500) + 500 = 1700
                // ms into the file.
                int realPos = progress - (playPos - duration) + item.getStartTime();
                videoView.seekTo(realPos);
                currentTimeText.setText(timeFormat.format(new Date(progress)));
                if (musicPlayer != null) {
                    // Music follows the timeline position, not the clip offset.
                    musicPlayer.seekTo(progress);
                }
                break;
            }
        }
    }

    /**
     * 开始拖动进度条时暂停播放
     */
    @Override
    public void onStartTracking() {
        // Paired with onStopTracking, which resumes video and music once the drag ends.
        if (videoView.isPlaying()) {
            videoView.pause();
            AnimationUtil.pauseFadeAnimation();
            playPauseButton.setAlpha(1f);
            playPauseButton.setImageResource(DrawableIds.ic_play);
        }
        if (musicPlayer != null) {
            musicPlayer.pause();
            editButton.clearAnimation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 200 counts, for both the music picker (1000) and SaveActivity (1001); any
        // other code leaves the state unchanged.
        if (requestCode == 1000 && resultCode == 200) {
            // 音乐选择回调
            selectedMusic = (LocalMusic) data.getSerializableExtra("SONG_BEAN");
            Logger.info(selectedMusic);
            // Only one music player exists at a time: the old one is released before the new track
            // loads.
            if (musicPlayer != null) {
                musicPlayer.release();
                musicPlayer = null;
            }
            try {
                musicPlayer = new MediaPlayer();
                musicPlayer.setDataSource(selectedMusic.getPath());
                // Prepares synchronously but does not start; playback starts from restartPlayback,
                // the tap handler or onStopTracking.
                musicPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // A track that cannot be played is not kept, so no restart seeks or starts it.
                musicPlayer.release();
                musicPlayer = null;
            }
        } else if (requestCode == 1001 && resultCode == 200) {
            // 保存后返回
            finish();
        }
    }
}
