/*
 * Feeds a ViewPager one image page per drawable resource id. All ImageViews are built up front,
 * and the same view is reused for a position each time that position is instantiated.
 */
package app.ui.mode;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private int[] imageResIds;
    private List<ImageView> imageViews;

    public BannerPagerAdapter(Context context, int[] resIds) {
        // Positions index both imageResIds and imageViews, which always have equal length. A null
        // array throws NullPointerException here.
        this.imageResIds = resIds;
        imageViews = new ArrayList<>();
        for (int i = 0; i < imageResIds.length; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageViews.add(imageView);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // The view leaves the container but stays in the list, so instantiateItem can add it back
        // later.
        container.removeView(imageViews.get(position));
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = imageViews.get(position);
        imageView.setImageResource(imageResIds[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }
}
