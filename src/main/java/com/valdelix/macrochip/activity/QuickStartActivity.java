/*
 * Shows a vertically paged set of guide images chosen by drone type, with a back button and a
 * scroll button. The scroll button steps to the next page, or, on the last page, returns to the
 * first. onCreate picks the image array first; initViews then builds the pager from it, and
 * bindListeners wires the buttons and a page listener. That listener keeps the scroll button's tag
 * and icon in step with the current page, and the click handler reads the tag to pick its action.
 */
package com.valdelix.macrochip.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import app.flight.DroneApplication;
import app.ui.BaseActivity;
import app.ui.mode.BannerPagerAdapter;

import com.sj.baselibrary.view.VerticalViewPager;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.ruko.drone.R;

public class QuickStartActivity extends BaseActivity {
    ImageButton backBtn;
    CustomButton scrollBtn;
    VerticalViewPager imageVp;

    /**
     * Set in onCreate before initViews; the adapter and the page listener both read it.
     */
    private int[] imageResIds;

    private void initViews() {
        backBtn = findViewById(R.id.back_btn);
        scrollBtn = findViewById(R.id.scroll_btn);
        imageVp = findViewById(R.id.image_vp);

        // Starts in next-page mode because ViewPager does not call onPageSelected for the initial
        // page.
        scrollBtn.setTag(0);
        imageVp.setAdapter(new BannerPagerAdapter(asContext(), imageResIds));
    }

    private void bindListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tag 0: scroll to the next page; tag 1: jump back to the first page
        scrollBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is a boxed Integer that the cast unboxes, so it must already be set, as
                // initViews does.
                if ((int) scrollBtn.getTag() == 0) {
                    imageVp.setCurrentItem(imageVp.getCurrentItem() + 1);
                } else {
                    imageVp.setCurrentItem(0);
                }
            }
        });

        imageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With five images, pages 0 to 3 set tag 0 and page 4 sets tag 1, so a click on
                // the last page jumps to 0 instead of moving past the end.
                if (position < (imageResIds.length - 1)) {
                    scrollBtn.setImageResource(R.drawable.ic_scroll_dawn);
                    scrollBtn.setTag(0);
                } else {
                    scrollBtn.setImageResource(R.drawable.ic_scroll_up);
                    scrollBtn.setTag(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(R.layout.activity_quick_start);
        ButterKnife.bind(this);

        // A droneType of 2 gives five pages; any other value gives three.
        if (DroneApplication.droneType == 2) {
            imageResIds = new int[]{
                    R.drawable.img_support_gim2_en_01,
                    R.drawable.img_support_gim2_en_02,
                    R.drawable.img_support_gim2_en_03,
                    R.drawable.img_support_gim2_en_04,
                    R.drawable.img_support_gim2_en_05,
            };
        } else {
            imageResIds = new int[]{
                    R.drawable.img_support_gim_en_01,
                    R.drawable.img_support_gim_en_02,
                    R.drawable.img_support_gim_en_03,
            };
        }


        // Must run after imageResIds is set, since the adapter is built from the array here.
        initViews();
        bindListeners();
    }
}
