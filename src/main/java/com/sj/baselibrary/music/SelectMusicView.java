/*
 * A horizontal picker that lists the tracks in the cache music folder that MusicAssetCopier fills.
 * The first time it becomes visible with no list, a background thread builds one MusicInfo per
 * file and reads each file's duration. It posts the list to a main-thread Handler, which gives it
 * to the adapter. File names without ".m4a" are mapped to localized titles and icons. Hiding the
 * view stops any preview, and selections reach the host through setOnSelectListener, which
 * forwards to the adapter.
 */
package com.sj.baselibrary.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.StringIds;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 背景音乐库
 */
public class SelectMusicView extends LinearLayout {

    private RecyclerView recyclerView;
    private MusicListAdapter adapter;
    /**
     * Stays null until the first load is delivered, and onVisibilityChanged uses that null to
     * decide whether to load.
     */
    private List<MusicInfo> musicList;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The only sender, loadMusicFiles, puts a List<MusicInfo> in obj with what set to
                // 0.
                musicList = (List<MusicInfo>) msg.obj;
                adapter.setMusicList(musicList);
            }
        }
    };

    public SelectMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, LayoutRes.viewSelectMusic, this);

        recyclerView = findViewById(ResourceIds.musicRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new MusicListAdapter(getContext());
        recyclerView.setAdapter(adapter);

        // Hiding the view here goes through onVisibilityChanged, which stops the preview.
        findViewById(ResourceIds.selectMusicClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }


    /**
     * 加载音乐文件
     */
    private void loadMusicFiles() {
        // Runs off the main thread because MediaMetadataRetriever opens every file. If the folder
        // does not exist, nothing is posted and musicList stays null.
        new Thread() {
            @Override
            public void run() {
                super.run();
                File musicDir = MusicAssetCopier.getMusicDir(getContext());
                if (musicDir.exists()) {
                    File[] files = musicDir.listFiles();
                    List<MusicInfo> musicInfoList = new ArrayList<>();
                    // The first entry has no path and starts selected. Picking it makes
                    // MusicPlayView clear its selection.
                    MusicInfo musicInfo = new MusicInfo();
                    musicInfo.setTitle(getResources().getString(StringIds.musicNone));
                    musicInfo.setIconRes(DrawableIds.musicNoneIcon);
                    musicInfo.setSelected(true);
                    musicInfoList.add(musicInfo);
                    for (File temp : files) {
                        musicInfo = new MusicInfo();
                        // The name without ".m4a" is the lookup key. A name not in the switches
                        // gets an empty title and icon 0.
                        String fileName = temp.getName().replace(".m4a", "");
                        musicInfo.setTitle(getCategoryName(fileName));
                        musicInfo.setIconRes(getCategoryIconRes(fileName));
                        musicInfo.setPath(temp.getAbsolutePath());
                        // Stays "1" if the retriever throws.
                        String duration = "1";
                        //获取音频时长
                        try {
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            mmr.setDataSource(temp.getAbsolutePath());
                            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        } catch (Exception ignore) {
                        }
                        // A file without the duration tag keeps the 1 ms.
                        if (duration == null) {
                            duration = "1";
                        }
                        // Example: "185000" gives 185000 ms, and formatDuration turns it into
                        // "03:05".
                        musicInfo.setDurationMs(Long.valueOf(duration));
                        musicInfo.setDurationText(formatDuration(musicInfo.getDurationMs()));
                        musicInfoList.add(musicInfo);
                    }
                    Message message = new Message();
                    message.what = 0;
                    message.obj = musicInfoList;
                    // Sending through the handler makes the adapter update on the handler's
                    // thread.
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Returns 0 for a name not in the list, and the adapter passes that value to setImageResource.
     */
    public int getCategoryIconRes(String fileName) {
        switch (fileName) {
            case "爱恋":
                return DrawableIds.musicLoveIcon;
            case "积极":
                return DrawableIds.musicPositiveIcon;
            case "动感":
                return DrawableIds.musicDynamicIcon;
            case "回忆":
                return DrawableIds.musicMemoriesIcon;
            case "振奋":
                return DrawableIds.musicInspiringIcon;
            case "时尚":
                return DrawableIds.musicFashionIcon;
            case "史诗":
                return DrawableIds.musicEpicIcon;
            case "日落":
                return DrawableIds.musicSunsetIcon;
            case "运动":
                return DrawableIds.musicSportIcon;
            case "震撼":
                return DrawableIds.musicShockingIcon;
            default:
                return 0;
        }
    }

    /**
     * Maps the same file-name keys to localized titles, and returns an empty string for any other
     * name.
     */
    public String getCategoryName(String iconRes) {
        switch (iconRes) {
            case "爱恋":
                return getResources().getString(StringIds.musicLove);
            case "积极":
                return getResources().getString(StringIds.musicPositive);
            case "动感":
                return getResources().getString(StringIds.musicDynamic);
            case "回忆":
                return getResources().getString(StringIds.musicMemories);
            case "振奋":
                return getResources().getString(StringIds.musicInspiring);
            case "时尚":
                return getResources().getString(StringIds.musicFashion);
            case "史诗":
                return getResources().getString(StringIds.musicEpic);
            case "日落":
                return getResources().getString(StringIds.musicSunset);
            case "运动":
                return getResources().getString(StringIds.musicSport);
            case "震撼":
                return getResources().getString(StringIds.musicShocking);
            default:
                return "";
        }
    }

    /**
     * Treats the milliseconds as a Date and prints only minutes and seconds, so hours are not
     * shown.
     */
    public String formatDuration(long duration) {
        Date date = new Date(duration);
        return new SimpleDateFormat("mm:ss", Locale.CHINA).format(date);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE && musicList == null) {
            loadMusicFiles();
        } else if (visibility == GONE && adapter != null) {//不显示的时候 停止播放
            adapter.stopPlayback();
        }
    }

    /**
     * Forwards to the adapter, which the constructor creates.
     */
    public void setOnSelectListener(OnSelectListener selectListener) {
        adapter.setOnSelectListener(selectListener);
    }

    /**
     * The adapter calls onSelect after marking the tapped entry selected, with that entry.
     */
    public interface OnSelectListener {
        void onSelect(MusicInfo musicInfo);
    }
}
