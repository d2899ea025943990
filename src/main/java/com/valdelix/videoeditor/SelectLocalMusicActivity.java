/*
 * Shows the device's local songs in a vertical list and returns the one the user picks to the
 * calling screen. onCreate builds the views, shows a progress dialog and loads the songs; the list
 * reaches the adapter through mainHandler, which dismisses the dialog 300 ms later. Picking a song
 * sets it as the result under SONG_BEAN with result code 200 and closes the screen.
 */
package com.valdelix.videoeditor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.videoeditor.adapter.MusicListAdapter;
import com.valdelix.videoeditor.callback.AudioSelectListener;
import com.valdelix.videoeditor.media.Logger;
import com.valdelix.videoeditor.media.MusicLoader;
import com.valdelix.videoeditor.model.LocalMusic;
import com.valdelix.videoeditor.player.ProgressDialog2;
import com.valdelix.videoeditor.widget.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectLocalMusicActivity extends AppCompatActivity implements AudioSelectListener {

    private MusicListAdapter musicAdapter;
    private ProgressDialog2 progressDialog;
    private List<LocalMusic> songs = new ArrayList<>();
    private ImageButton backButton;

    /**
     * Runs on the main thread; 2017 carries the song list and 2020 closes the dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int msgId = msg.what;
            if (msgId == 2017) {
                songs = (List<LocalMusic>) msg.obj;
                musicAdapter.setItems(songs);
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
    }

    /**
     * The query runs on the calling thread, which is the main thread from onCreate; the posted
     * message is handled only after onCreate returns, once the views exist.
     */
    private void loadSongs() {
        List<LocalMusic> songList = MusicLoader.queryLocalMusic(this);

        Message msg = new Message();
        msg.what = 2017;
        msg.obj = songList;
        mainHandler.sendMessage(msg);
    }

    private void startLoading() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog2(this);
        progressDialog.show();

        loadSongs();
    }

    protected void initViews() {
        EmptyRecyclerView recyclerView = findViewById(ViewIds.recyclerView);
        LinearLayout emptyView = findViewById(ViewIds.emptyView);
        ImageView emptyImage = findViewById(ViewIds.emptyImage);
        backButton = findViewById(ViewIds.backButton);

        recyclerView.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // The activity is passed as the selection callback, so a row's select button calls
        // onAudioSelected.
        musicAdapter = new MusicListAdapter(this, this);
        recyclerView.setAdapter(musicAdapter);
    }

    @Override
    public void onAudioSelected(LocalMusic localMusic) {
        Logger.info(localMusic);
        Intent intent = new Intent();
        intent.putExtra("SONG_BEAN", localMusic);
        setResult(200, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutIds.activitySelectMusic);

        // initViews comes first so backButton is found before bindListeners and the adapter exists
        // before mainHandler's message arrives.
        initViews();
        bindListeners();
        startLoading();
    }
}
