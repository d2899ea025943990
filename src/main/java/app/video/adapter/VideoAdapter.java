/*
 * Shows a flat list of MediaItem entries in which getType decides each row: HEADER becomes a line
 * of text, and every other type becomes a thumbnail cell built in code. The adapter registers with
 * CacheRegistry when it is built and learns of edit mode through onStateChanged, which also
 * empties the selection when edit mode ends. The selection is a list kept alongside items:
 * setItems trims it to the entries still present, and a tap either toggles membership or passes
 * the file list and the tapped item to the ItemClickListener.
 */
package app.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import album.core.model.MediaItem;
import app.cache.CacheRegistry;
import app.listener.StateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the album's files with date headers. Outside edit mode a tap opens the file; in edit mode
 * (CacheRegistry's state) a tap selects or unselects it.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StateListener {

    /**
     * Alias of ItemType.ITEM for callers that refer to the adapter; it is not read inside this
     * class.
     */
    public static final int ITEM_TYPE = ItemType.ITEM;

    private final Context context;
    /**
     * setItems stores the caller's list itself, so later changes to that list show up on the next
     * bind.
     */
    private List<MediaItem> items = new ArrayList<>();
    /**
     * contains, remove and retainAll match by MediaItem.equals, so what counts as the same file
     * depends on that method.
     */
    private final List<MediaItem> selectedItems = new ArrayList<>();
    private boolean editing;
    private ItemClickListener listener;

    public VideoAdapter(Context context) {
        this.context = context;
        // Registering here means edit-mode changes reach this adapter from its creation on.
        CacheRegistry.addListener(this);
    }

    public interface ItemClickListener {
        void onItemClick(ArrayList<MediaItem> videos, MediaItem item);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
        // Keeps only the selections whose item is still in the new list; for example, deleting two
        // of three selected files leaves one selected.
        selectedItems.retainAll(items);
        notifyDataSetChanged();
    }

    public List<MediaItem> getSelectedItems() {
        // Returns a copy, so the caller can iterate or delete while the user keeps changing the
        // selection.
        return new ArrayList<>(selectedItems);
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Select-all takes only the file entries from getFiles, never headers; false just clears the
     * selection.
     */
    public void setSelectAll(boolean selectAll) {
        selectedItems.clear();
        if (selectAll) {
            selectedItems.addAll(getFiles());
        }
        notifyDataSetChanged();
    }

    @Override
    public void onStateChanged(int state, boolean isActive) {
        // The state code is not looked at; only isActive decides edit mode.
        editing = isActive;
        if (!isActive) {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the display order and skips headers; onItemClick receives this same list, so a viewer
     * pages through files only.
     */
    private ArrayList<MediaItem> getFiles() {
        ArrayList<MediaItem> files = new ArrayList<>();
        for (MediaItem item : items) {
            if (item.getType() == ItemType.ITEM) {
                files.add(item);
            }
        }
        return files;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type is the view type, so any type other than HEADER is built and bound
        // as a file cell.
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ItemType.HEADER) {
            TextView header = new TextView(context);
            header.setTextColor(Color.WHITE);
            header.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(4));
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HeaderHolder(header);
        }
        // File cells are a fixed 90 dp high and fill their span's width.
        return new FileHolder(context, dpToPx(90));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MediaItem item = items.get(position);
        // A header binds only its title text, and none of the file bindings below apply.
        if (holder instanceof HeaderHolder) {
            ((TextView) holder.itemView).setText(item.getTitle());
            return;
        }
        // The cast holds because every non-HEADER view type gets a FileHolder. The cached file is
        // loaded when getCacheFile is non-null, otherwise the local file.
        FileHolder fileHolder = (FileHolder) holder;
        // A drone's file shows its cached thumbnail.
        Glide.with(context).load(item.getCacheFile() != null ? item.getCacheFile() : item.getLocalFile()).into(fileHolder.thumbView);
        fileHolder.durationView.setText(item.getDuration());
        // A null duration hides the label, so it takes no space in the cell.
        fileHolder.durationView.setVisibility(item.getDuration() == null ? View.GONE : View.VISIBLE);
        fileHolder.checkView.setVisibility(editing ? View.VISIBLE : View.GONE);
        // The check image follows the selection even while it is hidden outside edit mode, so
        // turning edit mode on shows the right marks at once.
        fileHolder.checkView.setImageResource(selectedItems.contains(item)
                ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        // A new listener is set on each bind and captures this row's item, so a recycled cell
        // never acts for the item it showed before.
        fileHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editing) {
                    // remove returns false when the item was not selected, and the add then runs,
                    // so one tap toggles the item.
                    if (!selectedItems.remove(item)) {
                        selectedItems.add(item);
                    }
                    // Rebinds every row, not just the tapped one.
                    notifyDataSetChanged();
                } else if (listener != null) {
                    // The file list is rebuilt on every tap, so the listener gets the current
                    // files in display order.
                    listener.onItemClick(getFiles(), item);
                }
            }
        });
    }

    private int dpToPx(int dp) {
        // applyDimension returns a float and the cast truncates it; for example, 90 dp at density
        // 2.625 is 236.25 and becomes 236.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        final ImageView thumbView;
        final TextView durationView;
        final ImageView checkView;

        FileHolder(Context context, int height) {
            super(new FrameLayout(context));
            FrameLayout cell = (FrameLayout) itemView;
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            // The padding is 2 raw pixels, not dp, so the gap between cells looks smaller on
            // denser screens.
            cell.setPadding(2, 2, 2, 2);
            thumbView = new ImageView(context);
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbView.setBackgroundColor(Color.DKGRAY);
            // Children are drawn in the order they are added: the thumbnail at the bottom, then
            // the duration at the bottom end and the check mark at the top end over it.
            cell.addView(thumbView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            durationView = new TextView(context);
            durationView.setTextColor(Color.WHITE);
            cell.addView(durationView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
            checkView = new ImageView(context);
            cell.addView(checkView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
    }
}
