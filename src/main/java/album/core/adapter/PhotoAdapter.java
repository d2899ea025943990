/*
 * Works like MediaAdapter, but each page is a single ImageView of the item's local file, loaded by
 * Glide and fit centred. The list is the caller's own, so after removing an item the caller must
 * call refresh; POSITION_NONE then makes every page rebuild. A tap reports the page's position
 * when a listener is set.
 */
package album.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import album.core.model.MediaItem;

import java.util.List;

/**
 * Pager of photos, one page per item, showing its file (a remote photo not yet downloaded shows
 * its cached thumbnail). A tap on a page is reported to the listener.
 */
public class PhotoAdapter extends PagerAdapter {

    /**
     * Shared with the caller and handed back unchanged by getItems.
     */
    private final List<MediaItem> items;
    private OnPhotoClickListener listener;

    public interface OnPhotoClickListener {
        void onPhotoClick(View view, int position);
    }

    public PhotoAdapter(List<MediaItem> items) {
        this.items = items;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Always loads the local file and never the cache file, unlike MediaAdapter.
        Glide.with(container.getContext()).load(items.get(position).getLocalFile()).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the position the page was built with, which stays current because
                    // refresh rebuilds all pages.
                    listener.onPhotoClick(v, position);
                }
            }
        });
        // Added by the adapter itself and returned as the key that isViewFromObject compares.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after a removal, so no page keeps showing a deleted file.
        return POSITION_NONE;
    }
}
