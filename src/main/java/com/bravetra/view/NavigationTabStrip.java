/*
 * Keeps the tab highlight in step with a ViewPager in both directions: a tab tap calls
 * setCurrentItem, and the pager's page-change callback calls selectTab. setTitles rebuilds the
 * tabs and highlights the first one. setViewPager then moves to the given page and highlights it,
 * so the titles need to be set before it is called.
 */
package com.bravetra.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of tab titles bound to a ViewPager: a tap selects the page, the current page's title is
 * highlighted. Disabled, it ignores taps.
 */
public class NavigationTabStrip extends LinearLayout {

    private ViewPager viewPager;

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitles(int... titleResIds) {
        removeAllViews();
        for (int i = 0; i < titleResIds.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titleResIds[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isEnabled is read at tap time, so setEnabled(false) blocks page changes from
                    // the strip without removing listeners. Taps made before setViewPager do
                    // nothing.
                    if (isEnabled() && viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(0);
    }

    public void setViewPager(ViewPager pager, int index) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        pager.setCurrentItem(index);
        // Called directly because the pager reports onPageSelected only when the page actually
        // changes; asking a fresh pager for index 0 fires no callback.
        selectTab(index);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The child tabs are disabled as well, so their enabled-state look follows the strip.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    private void selectTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == index);
            // The tab at index is drawn white and marked selected. An index outside the tabs
            // leaves every tab unselected.
            tab.setTextColor(i == index ? Color.WHITE : Color.parseColor("#66FFFFFF"));
        }
    }
}
