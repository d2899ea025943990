/*
 * Shows video files in a RecyclerView as thumbnails with names and records the order in which the
 * user taps them. Each tap on an unselected thumbnail appends its item to selectedItems, stamps
 * the item with its 1-based tap position, highlights the row and passes the whole list to the
 * SelectionListener. Selection lives both in selectedItems and in each VideoItem's flags, and
 * onBindViewHolder redraws from the flags, so the two must be changed together, as clearSelection
 * does.
 */
package com.valdelix.macrochip.videoEdit.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.macrochip.ruko.drone.R;
import com.valdelix.macrochip.videoEdit.model.VideoItem;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class VideoEditAdapter extends RecyclerView.Adapter<VideoEditAdapter.VideoViewHolder>{

    /**
     * Holds the list passed to setItems by reference, not a copy, so later changes to that list
     * show only after a notify call.
     */
    private List<VideoItem> items;
    /**
     * Items in tap order; an item's position here plus one equals its selectedIndex.
     */
    private List<VideoItem> selectedItems;
    private Context context;
    private SelectionListener selectionListener;
    /**
     * Resolved once in the constructor; Context.getColor needs API 23, so older devices go through
     * Resources.getColor.
     */
    private int selectedColor;



    public VideoEditAdapter(Context context){
        this.context = context;
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            selectedColor = context.getColor(R.color.yellow);
        } else {
            selectedColor = context.getResources().getColor(R.color.yellow);
        }
    }

    public void setItems(List<VideoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        VideoItem item = items.get(position);
        Glide.with(context).load(item.getFile()).into(holder.thumbnailView);
        holder.nameView.setText(item.getName());

        // A new listener is set on every bind and replaces the previous one, so a recycled holder
        // always acts on the item it now shows.
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item);
                } else {
                    // Tapping an already selected item does nothing; this adapter deselects items
                    // only all at once, through clearSelection.
                    return;
                }

                item.setSelected(true);

                // The index is the list size after the add, so the first tap gives 1 and the third
                // gives 3.
                item.setSelectedIndex(selectedItems.size());
                holder.thumbnailView.setBackgroundColor(selectedColor);
                holder.indexView.setVisibility(View.VISIBLE);
                holder.indexView.setText(String.valueOf(item.getSelectedIndex()));
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(selectedItems);
                }
            }
        });
        // Both branches set the background and the index visibility because holders are recycled;
        // without the else branch a reused row could keep another item's highlight and number.
        if (item.isSelected()) {
            holder.thumbnailView.setBackgroundColor(selectedColor);
            holder.indexView.setVisibility(View.VISIBLE);
            holder.indexView.setText(String.valueOf(item.getSelectedIndex()));
        } else {
            holder.thumbnailView.setBackgroundResource(0);
            holder.indexView.setVisibility(View.GONE);
        }
    }




    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_edit_list, parent, false);
        return new VideoViewHolder(view);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        TextView nameView;
        TextView indexView;
        VideoViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.video_iv);
            nameView = itemView.findViewById(R.id.name_tv);
            indexView = itemView.findViewById(R.id.selected_index_tv);
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(List<VideoItem> selectedItems);
    }

    /**
     * Empties the tap order, resets every item and rebinds all rows so highlights disappear; the
     * SelectionListener is not called.
     */
    public void clearSelection() {
        selectedItems.clear(); // 清空已选项目列表
        // 遍历所有项目，重置它们的选中状态并清除顺序
        for (VideoItem item : items) {
            item.setSelectedIndex(0);
            item.setSelected(false);
        }
        notifyDataSetChanged(); // 通知适配器数据已更改，以便刷新视图
    }

}
