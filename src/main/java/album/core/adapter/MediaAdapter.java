/*
 * Turns a list of MediaItem into ViewPager pages built in code, each a FrameLayout holding the
 * item's picture loaded by Glide, with a play icon centred over it. The list is held by reference,
 * so a caller that removes items must call refresh; because getItemPosition answers POSITION_NONE,
 * the pager then rebuilds every page. A page tap reports its position and a play tap reports the
 * item's local file, each only when a listener is set.
 */
package album.core.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import album.core.model.MediaItem;

import java.io.File;
import java.util.List;

/**
 * Pager of videos, one page per item: the video's picture (or its cached thumbnail) with a play
 * button. A tap on the page and a tap on the play button are reported to the listener.
 */
public class MediaAdapter extends PagerAdapter {

    /**
     * Shared with the caller, not copied; getItems hands back this same list.
     */
    private final List<MediaItem> items;
    /**
     * May stay null; both click handlers check it before reporting.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onFileClick(View view, File file);
    }

    public MediaAdapter(List<MediaItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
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
        // The item is captured once here, for the play button's listener below.
        final MediaItem item = items.get(position);
        FrameLayout page = new FrameLayout(container.getContext());
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Prefers the cached thumbnail; an item with no cache file shows its local file instead.
        File picture = item.getCacheFile() != null ? item.getCacheFile() : item.getLocalFile();
        Glide.with(container.getContext()).load(picture).into(imageView);
        page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView playView = new ImageView(container.getContext());
        playView.setImageResource(android.R.drawable.ic_media_play);
        page.addView(playView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the position this page was built for; after refresh the page is
                    // rebuilt, so the position matches the current list.
                    listener.onItemClick(v, position);
                }
            }
        });
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the local file even when the page shows the cached thumbnail.
                    listener.onFileClick(v, item.getLocalFile());
                }
            }
        });
        // The pager expects instantiateItem to add the page itself; the returned page is the key
        // that isViewFromObject compares.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page returned by instantiateItem for this position.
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
