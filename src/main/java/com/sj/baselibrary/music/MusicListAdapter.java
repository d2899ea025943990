/*
 * Shows MusicInfo rows in a RecyclerView and plays a preview when a row's icon is tapped. At most
 * one MediaPlayer is held. Each tap releases the previous player before starting the tapped file.
 * It then moves the selection flag to the tapped entry, passes that entry to the listener and
 * redraws every row. stopPlayback lets the host end a preview, which SelectMusicView does when it
 * is hidden.
 */
package com.sj.baselibrary.music;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.LayoutRes;
import app.res.ResourceIds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicViewHolder> {

    private Context context;
    private List<MusicInfo> musicList;
    /**
     * Null whenever no preview is playing.
     */
    private MediaPlayer mediaPlayer;
    private SelectMusicView.OnSelectListener selectListener;

    public MusicListAdapter(Context context) {
        this.context = context;
        this.musicList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object itself, so the selection changes made on a tap are visible in
     * that list.
     */
    public void setMusicList(List<MusicInfo> musicList) {
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    public void setOnSelectListener(SelectMusicView.OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Stops and releases the preview player, and does nothing when none is playing.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(LayoutRes.itemMusic, parent, false);
        return new MusicViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        final MusicInfo info = musicList.get(position);

        holder.titleView.setText(info.getTitle());
        holder.iconView.setImageResource(info.getIconRes());
        holder.durationView.setText(info.getDurationText());

        // Both branches set the style, because a recycled holder keeps the highlight or colour of
        // the row it showed before.
        if (info.isSelected()) {
            holder.iconView.setBackgroundResource(DrawableIds.musicSelectedBg);
            holder.titleView.setTextColor(Color.parseColor("#1e94db"));
        } else {
            holder.iconView.setBackgroundResource(0);
            holder.titleView.setTextColor(Color.WHITE);
        }

        // Only the icon reacts to taps, not the whole row.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // An entry with a null path, such as the "none" entry, stops any preview and plays
                // nothing, but it still becomes selected below.
                if (info.getPath() != null) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(info.getPath());
                        // prepare loads the file synchronously on the calling thread before
                        // playback starts.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A file that cannot be played is not started, and no player is kept.
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                // Clearing every flag first leaves exactly one entry selected.
                for (MusicInfo musicInfo : musicList) {
                    musicInfo.setSelected(false);
                }
                info.setSelected(true);
                if (selectListener != null) {
                    selectListener.onSelect(info);
                }
                // A full refresh repaints both the row that lost the selection and the row that
                // gained it.
                notifyDataSetChanged();
            }
        });
    }


    /**
     * Caches the three views of a row so binding does not look them up again.
     */
    class MusicViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        TextView durationView;

        private MusicViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourceIds.itemMusicTitle);
            iconView = itemView.findViewById(ResourceIds.itemMusicIcon);
            durationView = itemView.findViewById(ResourceIds.itemMusicDuration);
        }
    }
}
