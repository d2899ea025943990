/*
 * Shows a swipeable row of full-screen images with a page indicator, plus a back button that
 * closes the screen. onCreate sets the layout and binds the three annotated views through
 * ButterKnife. It then passes the image resource ids to ImagePagerAdapter, which builds one
 * ImageView per id up front and lends those same views to the ViewPager as pages. The indicator is
 * sized from the same array, so its count matches the page count: two with the current ids.
 */
package com.valdelix.macrochip.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.ui.BaseActivity;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.IndicatorView;
import com.valdelix.macrochip.ruko.drone.R;

import java.util.ArrayList;
import java.util.List;

public class AppProblemsActivity extends BaseActivity {
    @BindView(R.id.content_vp)
    ViewPager contentVp;
    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.indicatorView)
    IndicatorView indicatorView;

    /**
     * Adding an id here adds both a page and an indicator slot, since the adapter and setSize each
     * read this array.
     */
    private int[] imageResIds = new int[]{
            R.drawable.img_app_problems_item1,
            R.drawable.img_app_problems_item2,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(R.layout.activity_app_problems);
        // Must follow setContentView, because the binding searches the inflated layout and throws
        // if any of the three ids is missing.
        ButterKnife.bind(this);

        contentVp.setAdapter(new ImagePagerAdapter(imageResIds));
        indicatorView.setSize(imageResIds.length);
        indicatorView.attachViewPager(contentVp);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public class ImagePagerAdapter extends PagerAdapter {
        /**
         * Views are built once and kept for the adapter's lifetime; pager positions index straight
         * into this list.
         */
        private List<View> imageViews = new ArrayList<>();

        public ImagePagerAdapter(int[] resIds) {
            for (int resId : resIds) {
                ImageView imageView = new ImageView(asContext());
                imageView.setBackgroundResource(resId);
                imageViews.add(imageView);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager; the list keeps it, so a later instantiateItem
            // for the same position adds the same instance back.
            container.removeView(imageViews.get(position));
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cached view is inserted and also returned as the page key, which
            // isViewFromObject then matches by identity.
            container.addView(imageViews.get(position), 0);
            return imageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
