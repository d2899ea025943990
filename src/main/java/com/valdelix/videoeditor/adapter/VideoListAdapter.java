/*
 * Drives a grid of date headers and video tiles built from AudioItem entries, where each entry's
 * duration field holds its view type. Video tiles show a Glide thumbnail, the mm:ss text kept in
 * the path field, and a check box. Checking a tile records it in the item's enabled flag and in
 * selectedItems, capped at four, and reports each change to the SelectionListener. The selection
 * survives setItems and is handed out live.
 */
package com.valdelix.videoeditor.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valdelix.videoeditor.LayoutIds;
import com.valdelix.videoeditor.StringIds;
import com.valdelix.videoeditor.ViewIds;
import com.valdelix.videoeditor.model.AudioItem;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Selection in check order, shared with the listener and getSelectedItems; at most four
     * entries.
     */
    private List<AudioItem> selectedItems = new ArrayList<>();
    private SelectionListener selectionListener;
    /**
     * Has no initializer, so it starts at 0; any view type other than the header's is built as a
     * video tile.
     */
    public static int VIEW_TYPE_VIDEO;
    public static int VIEW_TYPE_HEADER = 2;

    private Context context;
    private List<AudioItem> items;

    public VideoListAdapter(Context ctx) {
        this.context = ctx;
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The duration field carries the view type, so headers return VIEW_TYPE_HEADER.
        return items.get(position).getDuration();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final AudioItem item = items.get(position);
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_HEADER) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.headerView.setTextColor(Color.WHITE);
            headerHolder.headerView.setText(item.getName());
        } else {
            final VideoHolder videoHolder = (VideoHolder) holder;
            videoHolder.checkBox.setOnCheckedChangeListener(null);
            // Restores the stored state while detached, so a recycled box's old state is never
            // taken for a new check or uncheck.
            videoHolder.checkBox.setChecked(item.isEnabled());
            videoHolder.thumbnailView.clearColorFilter();
            Glide.with(context).load(item.getFile()).into(videoHolder.thumbnailView);
            videoHolder.durationView.setText(item.getPath());

            videoHolder.checkBox.setVisibility(View.VISIBLE);
            // A selected item is dimmed on bind with #AA000000, darker than the #60000000 used
            // when it is checked live.
            if (item.isEnabled()) {
                videoHolder.thumbnailView.setColorFilter(Color.parseColor("#AA000000"));
            } else {
                videoHolder.thumbnailView.clearColorFilter();
            }

            videoHolder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling the box fires its listener below, so a tile tap and a box tap take
                    // the same path.
                    videoHolder.checkBox.setChecked(!videoHolder.checkBox.isChecked());
                }
            });

            videoHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // The enabled flag holds the item's selection and is what bind restores after
                    // recycling.
                    item.setEnabled(checked);
                    if (checked) {
                        // at most four videos can be selected
                        if (selectedItems.size() >= 4) {
                            item.setEnabled(false);
                            videoHolder.checkBox.setChecked(false);
                            Toast.makeText(context, StringIds.selectLimitReached, Toast.LENGTH_SHORT).show();
                        } else {
                            selectedItems.add(item);
                            videoHolder.thumbnailView.setColorFilter(Color.parseColor("#60000000"));
                        }
                    } else {
                        selectedItems.remove(item);
                        videoHolder.thumbnailView.clearColorFilter();
                    }

                    selectionListener.onSelectionChanged(selectedItems);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (VIEW_TYPE_HEADER == viewType) {
            return new HeaderHolder(LayoutInflater.from(context).inflate(LayoutIds.videoHeader, parent, false));
        }

        View view = LayoutInflater.from(context).inflate(LayoutIds.videoItem, parent, false);

        // Tile height follows the parent's width: a 1000 px grid gives 200 px tiles in portrait,
        // matching five columns, and 142 px in landscape.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view.getLayoutParams().height = parent.getWidth() / 7;
        } else {
            view.getLayoutParams().height = parent.getWidth() / 5;
        }

        return new VideoHolder(view);
    }

    /**
     * Returns the live list, so later checks change what the caller holds.
     */
    public List<AudioItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Replaces the rows by reference and redraws all; selectedItems is left as it is.
     */
    public void setItems(List<AudioItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Receives the live selection after every check change.
     */
    public interface SelectionListener {
        void onSelectionChanged(List<AudioItem> items);
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        TextView durationView;
        CheckBox checkBox;

        VideoHolder(View itemView) {
            super(itemView);

            thumbnailView = itemView.findViewById(ViewIds.thumbnail);
            checkBox = itemView.findViewById(ViewIds.checkBox);
            durationView = itemView.findViewById(ViewIds.durationText);
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView headerView;

        HeaderHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(ViewIds.headerText);
        }
    }
}
