/*
 * Binds LocalMusic entries to list rows showing title, artist with size, and duration. Tapping a
 * row opens an AudioPreviewDialog for that song, while its select button reports the song to the
 * AudioSelectListener given at construction. The list starts empty until setItems replaces it.
 */
package com.valdelix.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.videoeditor.LayoutIds;
import com.valdelix.videoeditor.ViewIds;
import com.valdelix.videoeditor.callback.AudioSelectListener;
import com.valdelix.videoeditor.model.LocalMusic;
import com.valdelix.videoeditor.player.AudioPreviewDialog;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicHolder> {
    private Context context;
    private List<LocalMusic> items;
    private AudioSelectListener listener;

    public MusicListAdapter(Context context, AudioSelectListener listener) {
        this.context = context;
        this.items = new ArrayList<>();
        this.listener = listener;
    }

    private void openItemDialog(final LocalMusic music, View v) {
        new AudioPreviewDialog(context, music).show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {
        // Listeners are set again on every bind, so a recycled row acts on the song now at this
        // position.
        final LocalMusic music = items.get(position);

        holder.titleView.setText(music.getTitle());

        // Shows the artist and size joined by " - ", as the fields hold them.
        holder.sizeView.setText(String.format("%s - %s", music.getArtist(), music.getSize()));
        holder.durationView.setText(music.getDurationText());

        holder.container.setOnClickListener(v -> openItemDialog(music, v));
        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAudioSelected(music);
            }
        });
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.musicItem, parent, false);
        return new MusicHolder(view);
    }

    /**
     * Replaces the list by reference and redraws every row, since no finer change is reported.
     */
    public void setItems(List<LocalMusic> songs) {
        items = songs;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once per inflated row so binding does not repeat the lookups.
     */
    static class MusicHolder extends RecyclerView.ViewHolder {
        ViewGroup container;
        TextView titleView, sizeView, durationView;
        Button selectButton;

        MusicHolder(View itemView) {
            super(itemView);

            // The row's root view is the tap target for previewing.
            container = (ViewGroup) itemView;
            titleView = itemView.findViewById(ViewIds.titleText);
            sizeView = itemView.findViewById(ViewIds.sizeText);
            durationView = itemView.findViewById(ViewIds.durationText);
            ImageView iconView = itemView.findViewById(ViewIds.iconView);
            selectButton = itemView.findViewById(ViewIds.actionButton);
        }
    }
}
