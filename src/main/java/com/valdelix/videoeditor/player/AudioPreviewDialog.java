/*
 * Previews one local track in a dialog, with the title, the artist, a seek bar sized to the track
 * length, the elapsed and total time, and a play/pause button. The player is loaded in the
 * constructor with its listeners already bound. Its prepared listener starts playback and a
 * main-thread loop that moves the bar every half second. When the track ends the dialog is
 * dismissed, and every dismiss stops the loop and releases the player, so an instance cannot play
 * again after it is dismissed.
 */
package com.valdelix.videoeditor.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdelix.videoeditor.DrawableIds;
import com.valdelix.videoeditor.LayoutIds;
import com.valdelix.videoeditor.ViewIds;
import com.valdelix.videoeditor.media.Logger;
import com.valdelix.videoeditor.model.LocalMusic;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AudioPreviewDialog {
    private Dialog dialog;
    private View contentView;
    private ImageButton playButton;
    private SeekBar seekBar;
    private TextView timeText;
    private TextView durationText;

    private MediaPlayer player;
    private Handler handler;
    /**
     * Formats milliseconds as minutes and seconds, so 95000 shows as 01:35.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());

    public AudioPreviewDialog(Context context, LocalMusic music) {
        // Elapsed and total times, not clock times: no zone offset may shift their minutes.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        player = new MediaPlayer();
        // Uses the main looper so the updater can change views from its callback.
        handler = new Handler(Looper.getMainLooper());


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The back key closes the dialog, which runs the same dismiss cleanup as any other close.
        builder.setCancelable(true);//返回键是否可以响应
        dialog = builder.create();

        // Inflated without a parent; the view is attached to the dialog window only in show().
        contentView = LayoutInflater.from(context).inflate(LayoutIds.AUDIO_PREVIEW, null);
        TextView title = contentView.findViewById(ViewIds.TITLE);
        TextView artist = contentView.findViewById(ViewIds.ARTIST);
        playButton = contentView.findViewById(ViewIds.PLAY_BUTTON);
        seekBar = contentView.findViewById(ViewIds.SEEK_BAR);
        timeText = contentView.findViewById(ViewIds.TIME_TEXT);
        durationText = contentView.findViewById(ViewIds.DURATION_TEXT);

        title.setText(music.getTitle());
        artist.setText(music.getArtist());
        // The bar's range is the track length in milliseconds, the same unit as the player's
        // position.
        seekBar.setMax(music.getDuration());
        durationText.setText(timeFormat.format(new Date(music.getDuration())));

        bindListeners();

        // A bad path or unreadable file is logged; the dialog still opens, with a player that
        // never started and a play button that stays off.
        try {
            Logger.info(music.getPath());
            player.setDataSource(music.getPath());
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            playButton.setEnabled(false);
        }
    }


    private void bindListeners() {
        // Bound before prepare runs in the constructor.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback starts as soon as the player is prepared, without waiting for a press.
                player.start();
                handler.post(progressUpdater);
            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                dismiss();
            }
        });

        // This cleanup runs on every dismiss, whether by the back key, by the track ending or by
        // dismiss().
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                handler.removeCallbacks(progressUpdater);
                // Also drops anything else still queued on this handler.
                handler.removeCallbacksAndMessages(null);
                // reset, unlike stop, is allowed in every state, also for a player never prepared.
                player.reset();
                // After release, this player can no longer be used.
                player.release();
            }
        });


        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches on the player's actual state, not on the icon shown.
                if (player.isPlaying()) {
                    player.pause();
                    playButton.setImageResource(DrawableIds.PLAY);
                } else {
                    player.start();
                    playButton.setImageResource(DrawableIds.PAUSE);
                }
            }
        });


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the finger lifts, so a drag does not seek on every move.
                player.seekTo(seekBar.getProgress());
            }
        });
    }

    /**
     * Keeps rescheduling itself: every 500 ms while playing, to move the bar and the time, and
     * every 1000 ms while paused. Only the removal on dismiss stops it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player.isPlaying()) {
                int progress = player.getCurrentPosition();
                seekBar.setProgress(progress);
                timeText.setText(timeFormat.format(new Date(progress)));
                handler.postDelayed(this, 500);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };


    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();

        // Setting the window's content view replaces the dialog's own layout. A null background
        // removes the window's default background, so only the layout's own background shows.
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(null);
    }
}
