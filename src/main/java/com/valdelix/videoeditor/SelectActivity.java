/*
 * Lists the video files of one folder in a five-column grid, newest first, with a full-width date
 * header before each new day, and lets the user pick videos to pass on to EditorActivity. onCreate
 * stores the folder path from the launching intent in MediaPaths, builds the views and shows a
 * progress dialog while a background thread scans the folder. The thread posts the finished list
 * to mainHandler, which hands it to the adapter and then dismisses the dialog. Each selection
 * change in the adapter updates the summed duration text and whether Next is enabled.
 */
package com.valdelix.videoeditor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.valdelix.videoeditor.adapter.VideoListAdapter;
import com.valdelix.videoeditor.media.Logger;
import com.valdelix.videoeditor.model.AudioItem;
import com.valdelix.videoeditor.player.ProgressDialog2;
import com.valdelix.videoeditor.widget.EmptyRecyclerView;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SelectActivity extends AppCompatActivity implements VideoListAdapter.SelectionListener {

    private VideoListAdapter videoAdapter;
    private ProgressDialog2 progressDialog;
    private ImageButton nextButton, backButton;
    private TextView durationView;
    private List<AudioItem> items = new ArrayList<>();

    /**
     * Created as a field on the main thread, so it runs there; message 2017 carries the scanned
     * list and 2020 closes the progress dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int msgId = msg.what;
            if (msgId == 2017) {
                // Assigned before the adapter gets the same list, so the span lookup in initViews
                // reads positions that match the adapter's rows.
                items = (List<AudioItem>) msg.obj;
                videoAdapter.setItems(items);
                sendEmptyMessageDelayed(2020, 300L);
            } else if (msgId == 2020) {
                if (progressDialog != null) progressDialog.dismiss();
            }
        }
    };

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nextButton.setOnClickListener(this::onNextClick);
    }

    /**
     * Disabled first so a second tap cannot open the editor twice; finish then ends this screen,
     * so going back from the editor does not return here.
     */
    private void onNextClick(View view) {
        nextButton.setEnabled(false);
        Intent intent = new Intent(SelectActivity.this, EditorActivity.class);
        // Passes the adapter's own selected list, at most four videos, under the key SELECTED.
        intent.putExtra("SELECTED", (Serializable) videoAdapter.getSelectedItems());
        startActivity(intent);

        finish();
    }

    /**
     * File listing and metadata reads run on a new thread; the result reaches the UI only through
     * mainHandler.
     */
    private void loadVideos() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<AudioItem> allVideos = new ArrayList<>();
                File dir = new File(MediaPaths.currentPath);
                File[] files = dir.listFiles();
                // A missing folder gives a null array and an empty one gives no files; either way
                // an empty list is still posted, so the dialog is still dismissed.
                if (files != null && files.length > 0) {
                    // newest first
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            // A newer file has the larger timestamp, so a positive difference
                            // returns -1 and sorts it first; times 2000 and 1000 give -1. Testing
                            // the sign avoids casting the long difference to int.
                            long diff = f1.lastModified() - f2.lastModified();
                            if (diff > 0)
                                return -1;
                            else if (diff == 0)
                                return 0;
                            else
                                return 1;
                        }
                    });

                    // Date text of the last header; a new header is added only when the day text
                    // changes, and the sort keeps one day's files together, so each day gets one
                    // header.
                    String lastDate = "";
                    for (File file : files) {
                        if (file.isDirectory()) {
                            continue; //This is a directory
                        }

                        String fileName = file.getName();
                        String fileNameTrim = fileName.trim().toLowerCase();
                        // Matched after trimming and lower-casing, so "Clip.MP4 " counts as a
                        // video.
                        if (fileNameTrim.endsWith(".mp4") || fileNameTrim.endsWith(".avi") || fileNameTrim.endsWith(".h264") || fileNameTrim.endsWith(".mov")) {

                            if (file.length() > 0) {
                                //This is a video file
                                Date date = new Date(file.lastModified());
                                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
                                String dateStr = dateFormat.format(date);
                                if (!lastDate.equals(dateStr)) {
                                    AudioItem dateHeader = new AudioItem();
                                    // AudioItem serves as the row model: the duration field holds
                                    // the view type and, for headers, the name holds the date
                                    // text.
                                    dateHeader.setDuration(VideoListAdapter.VIEW_TYPE_HEADER);
                                    dateHeader.setName(dateStr);
                                    allVideos.add(dateHeader);
                                    lastDate = dateStr;
                                }

                                // Falls back to "1" ms when the metadata read throws or returns
                                // nothing; formatDuration then shows 00:00.
                                String durationStr = "1";
                                try {
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    retriever.setDataSource(file.getAbsolutePath());
                                    durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                } catch (Exception e) {
                                }
                                if (TextUtils.isEmpty(durationStr)) {
                                    durationStr = "1";
                                }
                                AudioItem item = new AudioItem(file);
                                item.setDuration(VideoListAdapter.VIEW_TYPE_VIDEO);
                                // The path field holds the mm:ss text shown on the tile.
                                item.setPath(formatDuration(Long.valueOf(durationStr)));
                                allVideos.add(item);
                            } else {
                                // Zero-byte files with a video extension are deleted rather than
                                // listed.
                                file.delete(); // remove blank file
                            }
                        }
                    }
                }

                Message msg = new Message();
                msg.what = 2017;
                msg.obj = allVideos;
                mainHandler.sendMessage(msg);
            }
        }.start();
    }

    private void startLoading() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog2(this);
        progressDialog.show();

        loadVideos();
    }

    protected void initViews() {
        EmptyRecyclerView recyclerView = findViewById(ViewIds.recyclerView);
        LinearLayout emptyView = findViewById(ViewIds.emptyView);
        ImageView emptyImage = findViewById(ViewIds.emptyImage);
        durationView = findViewById(ViewIds.totalDurationText);
        nextButton = findViewById(ViewIds.actionButton);
        backButton = findViewById(ViewIds.backButton);

        nextButton.setEnabled(false);
        // Resource id 0 leaves the empty-state image blank.
        emptyImage.setImageResource(0);

        recyclerView.setEmptyView(emptyView);
        // Five columns; VideoListAdapter sizes portrait tiles to a fifth of the grid width to
        // match.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        videoAdapter = new VideoListAdapter(this);
        videoAdapter.setSelectionListener(this);
        recyclerView.setAdapter(videoAdapter);

        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // date headers take the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads this activity's items, not the adapter's, so it relies on mainHandler
                // giving both the same list.
                int viewType = items.get(position).getDuration();
                return viewType == VideoListAdapter.VIEW_TYPE_HEADER ? 5 : 1;
            }
        });
    }

    @Override
    public void onSelectionChanged(List<AudioItem> items) {
        Logger.info(items.size());
        boolean enabled = true;
        // With nothing selected the total is cleared and Next is disabled.
        if (items.isEmpty()) {
            enabled = false;
            durationView.setText(null);
        } else {
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.getDefault());
            // Lengths, parsed and summed without a zone offset.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long totalMillis = 0;
            for (AudioItem item : items) {
                try {
                    // Each tile's mm:ss text is parsed back to milliseconds; "01:30" gives 90000
                    // and "02:45" gives 165000, which total 255000 and format as 04:15. A text
                    // that fails to parse is printed and left out of the sum.
                    Date date = format.parse(item.getPath());
                    totalMillis += date.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            String totalText = format.format(new Date(totalMillis));

            Logger.infoVarargs("sumDate", totalText);
            durationView.setText(totalText);
        }
        nextButton.setEnabled(enabled);
    }

    /**
     * Turns milliseconds into mm:ss text, e.g. 65000 gives 01:05.
     */
    public String formatDuration(long dateTime) {
        Date date = new Date(dateTime);
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // A length, not a clock time: no zone offset may shift its minutes.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutIds.activitySelect);

        // Stored statically so other screens can read the folder; lastPath gets the same value.
        MediaPaths.currentPath = getIntent().getStringExtra("FILE_PATH");

        MediaPaths.lastPath = MediaPaths.currentPath;

        // initViews runs first: it finds the buttons bindListeners needs and creates the adapter
        // that mainHandler fills when loading ends.
        initViews();
        bindListeners();
        startLoading();
    }
}
