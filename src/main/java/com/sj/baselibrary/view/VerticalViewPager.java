/*
 * Makes ViewPager page vertically while leaving its paging logic as it is: a page transformer
 * moves each page from its horizontal slot to a vertical one, and touch events are mirrored across
 * the diagonal before the base class reads them, so a vertical swipe looks to ViewPager like a
 * horizontal one.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages up and down: each page is laid over the current one and moved
 * vertically, and swipes are read with x and y swapped.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pager still scrolls sideways inside, so edge glow would show on the left and right;
        // it is turned off.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // For the next page, position 1, a translationX of minus one width cancels the
                // sideways scroll so the page sits over the current one, and a translationY of one
                // height puts it just below.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
    }

    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // Scales y into the x range and x into the y range, changing the event itself: in a
        // 1000x2000 view, (100, 1000) becomes (500, 200).
        event.setLocation(event.getY() / height * width, event.getX() / width * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // A second swap gives back the first coordinates, (500, 200) returning to (100, 1000), so
        // children that receive the event when it is not intercepted see their real positions.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }
}
