/*
 * Screen for trimming and joining the .mp4 files in the app's media directory. The file list is
 * read on a background thread, newest first. Picking one file plays it on a loop inside a
 * start/end range set on the progress view; picking two starts a merge. Clip, merge and thumbnail
 * work runs in VideoEditFfmpeg, which reports back to messageHandler with numeric message codes,
 * so results from worker threads reach the views on the main thread. onCreate sets
 * VideoEditFfmpeg.tempDir before any of that work can be started, and a finished clip or merge
 * resets the screen and reloads the list.
 */
package com.valdelix.macrochip.videoEdit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AppContext;
import app.ui.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.ruko.drone.R;
import com.valdelix.videoeditor.SelectActivity;
import com.valdelix.macrochip.videoEdit.adapter.VideoEditAdapter;
import com.valdelix.macrochip.videoEdit.model.VideoItem;
import com.valdelix.macrochip.view.VideoEditView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class VideoEditActivity extends BaseActivity {

    @BindView(R.id.video_rv)
    RecyclerView videoRv;
    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.video_vv)
    VideoView videoVv;
    @BindView(R.id.edit_progress_view)
    VideoEditView editProgressView;
    @BindView(R.id.current_position_tv)
    TextView currentPositionTv;
    @BindView(R.id.reselect_btn)
    CustomButton reselectBtn;
    @BindView(R.id.clipping_btn)
    CustomButton clippingBtn;
    @BindView(R.id.hint_tv)
    TextView hintTv;

    /**
     * The video in the player. It is set on a single selection and read when thumbnails are
     * extracted and when a clip is cut.
     */
    private VideoEditAdapter videoAdapter;
    private File currentVideoFile;
    /**
     * Set in onCreate; it formats millisecond positions as minutes and seconds for the position
     * text.
     */
    private SimpleDateFormat timeFormat;

    @SuppressLint({"HandlerLeak"})
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // keeps playback inside the selected range and updates the position text
                case 2002:
                    // The tick reschedules itself only while the video is playing, so stopping
                    // playback ends the loop; a new single selection starts it again.
                    if (videoVv.isPlaying()) {
                        int position = videoVv.getCurrentPosition();
                        // This is checked every 500 ms, so playback may run past the end by up to
                        // about half a second. For example, with the end at 8000 ms, a tick at
                        // 8300 ms jumps back to the start.
                        if (position > editProgressView.getEndMsec()) {
                            videoVv.seekTo(editProgressView.getStartMsec());
                        }

                        // For example, a position of 75000 ms and a duration of 180000 ms show as
                        // 01:15/03:00.
                        currentPositionTv.setText(String.format("%s/%s",
                                timeFormat.format(new Date(position)),
                                timeFormat.format(new Date(videoVv.getDuration()))));
                        sendEmptyMessageDelayed(2002, 500);
                    }
                    break;
                // thumbnails extracted
                case 9001:
                    editProgressView.loadThumbnails();
                    break;
                // clipping finished
                case 9002:
                    // Returns the screen to its no-selection state, then reloads the list so the
                    // new clip shows up.
                    videoVv.stopPlayback();
                    hintTv.setVisibility(View.VISIBLE);
                    ViewUtils.hide(currentPositionTv, editProgressView);
                    ViewUtils.setViewsEnabled(false, clippingBtn, reselectBtn);
                    videoAdapter.clearSelection();

                    showToast("剪切完成！");

                    loadVideoList();
                    break;
                // merging finished
                case 9004:
                    // Same reset as after a clip; the merged file appears after the reload.
                    videoVv.stopPlayback();
                    hintTv.setVisibility(View.VISIBLE);
                    ViewUtils.hide(currentPositionTv, editProgressView);
                    ViewUtils.setViewsEnabled(false, clippingBtn, reselectBtn);
                    videoAdapter.clearSelection();

                    showToast("合并完成！");

                    loadVideoList();
                    break;
                // video list loaded
                case 2001:
                    // obj is the list built in loadVideoList; the cast is unchecked.
                    videoAdapter.setItems((List<VideoItem>) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(R.layout.activity_video_edit);
        ButterKnife.bind(this);

        videoRv.setLayoutManager(new LinearLayoutManager(asContext(), LinearLayoutManager.VERTICAL, false));
        videoAdapter = new VideoEditAdapter(this);
        videoRv.setAdapter(videoAdapter);

        // Clip and reselect stay disabled until exactly one video is selected.
        ViewUtils.setViewsEnabled(false, clippingBtn, reselectBtn);

        // Listing the folder does not use tempDir, so it may start before the temp folder is set
        // up.
        loadVideoList();

        String rootPath = AppContext.mediaDir;

        // Working folder for thumbnails and merge segments inside the media directory; mkdir
        // creates only this last level.
        File tempPath = new File(rootPath, ".editTemp");
        if (!tempPath.exists()) {
            tempPath.mkdir();
        }

        // Thumbnail and .ts segment paths are built from this value, so it has to be set before
        // the first ffmpeg call.
        VideoEditFfmpeg.tempDir = tempPath.getAbsolutePath();
        timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // Positions and lengths, not clock times: no zone offset may shift their minutes.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        initListeners();
    }

    private void initListeners() {
        videoAdapter.setSelectionListener(new VideoEditAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(final List<VideoItem> selectedItems) {
                // With one item, the video is loaded into the player and the range editor opens.
                // Otherwise the first two selected files are merged, and the result arrives as
                // message 9004.
                if (selectedItems.size() == 1) {
                    final VideoItem item = selectedItems.get(0);

                    // Old thumbnails are dropped now; the new ones load when extraction sends 9001
                    // after the video is prepared.
                    editProgressView.clearThumbnails();

                    currentVideoFile = item.getFile();
                    videoVv.setVideoURI(Uri.fromFile(currentVideoFile));
                    videoVv.start();

                    // The range is reset here; its real length is set once the player reports the
                    // duration.
                    editProgressView.resetRange();
                    hintTv.setVisibility(View.GONE);
                    ViewUtils.show(currentPositionTv, editProgressView);
                    ViewUtils.setViewsEnabled(true, clippingBtn, reselectBtn);

                    // Starts the 2002 tick that keeps playback inside the range.
                    messageHandler.sendEmptyMessageDelayed(2002, 500);
                } else {
                    File file1 = selectedItems.get(0).getFile();
                    File file2 = selectedItems.get(1).getFile();

                    // The .ts conversions inside run synchronously, so this call returns only
                    // after both of them have ended.
                    VideoEditFfmpeg.mergeVideos(file1, file2, messageHandler);
                }
            }
        });

        videoVv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // getDuration is in milliseconds; for example, 42000 becomes 42.0 seconds for the
                // thumbnail rate.
                VideoEditFfmpeg.extractThumbnails(currentVideoFile, videoVv.getDuration() / 1000.0, messageHandler);

                editProgressView.setDuration(videoVv.getDuration());
            }
        });
        videoVv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // Loops playback from the range start instead of stopping at the end of the file.
                mp.seekTo(editProgressView.getStartMsec());
                mp.start();
            }
        });
        videoVv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the view shows no error dialog and
                // the completion listener is not called.
                return true;
            }
        });

        editProgressView.setOnSeekListener(new VideoEditView.OnSeekListener() {
            @Override
            public void onStartChanged(int startMsec) {
                // Moving either handle seeks to it, so that handle's frame is on screen.
                videoVv.seekTo(startMsec);
            }

            @Override
            public void onEndChanged(int endMsec) {
                videoVv.seekTo(endMsec);
            }
        });
    }

    private void loadVideoList() {
        // Reading the folder and the file dates is disk work, so it runs off the main thread; the
        // result is posted as 2001.
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<VideoItem> videos = new ArrayList<>();

                File folder = new File(AppContext.mediaDir);
                File[] files = folder.listFiles();
                if (!ByteUtils.isEmpty(files)) {
                    // newest first
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            // Compares by sign instead of returning the long difference cast to
                            // int, which could overflow and flip the order. A later date sorts
                            // first.
                            long diff = o1.lastModified() - o2.lastModified();
                            if (diff > 0)
                                return -1;
                            else if (diff == 0)
                                return 0;
                            else
                                return 1;
                        }
                    });

                    for (File file : files) {
                        if (file.isDirectory()) {
                            continue;
                        }

                        // Lower-casing lets .MP4 match as well; zero-length files are skipped.
                        String fileName = file.getName().trim().toLowerCase();
                        if (fileName.endsWith(".mp4") && file.length() > 0) {
                            VideoItem item = new VideoItem();
                            String lastModified = new Date(file.lastModified()).toLocaleString();
                            item.setNote(lastModified);
                            item.setFile(file);
                            // The shown name is the lower-cased file name without the extension.
                            item.setName(fileName.replace(".mp4", ""));

                            videos.add(item);
                        }
                    }
                }

                // Posted even when no files were found, so the adapter then gets an empty list.
                Message msg = new Message();
                msg.what = 2001;
                msg.obj = videos;
                messageHandler.sendMessage(msg);
            }
        }.start();
    }

    @OnClick({R.id.back_btn, R.id.reselect_btn, R.id.clipping_btn, R.id.multi_clip_btn})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.reselect_btn:
                // Stopping playback also ends the 2002 tick, because isPlaying turns false.
                videoVv.stopPlayback();
                hintTv.setVisibility(View.VISIBLE);
                ViewUtils.hide(currentPositionTv, editProgressView);
                ViewUtils.setViewsEnabled(false, clippingBtn, reselectBtn);
                videoAdapter.clearSelection();
                break;
            case R.id.clipping_btn:
                // Cuts the current video at the range given in milliseconds; the new file is
                // announced by 9002.
                VideoEditFfmpeg.clipVideo(currentVideoFile,
                        editProgressView.getStartMsec(),
                        editProgressView.getEndMsec(),
                        messageHandler);
                break;
            case R.id.multi_clip_btn:
                // The multi-clip editor picks its videos from the album folder.
                startActivity(new Intent(asContext(), SelectActivity.class).putExtra("FILE_PATH", AppContext.mediaDir));
                break;
        }
    }
}
