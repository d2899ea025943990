/*
 * Draws one dot per page; setSize sets the count and attachViewPager keeps the filled index in
 * step with a pager, both causing a redraw.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a ViewPager, the dot of the current page filled.
 */
public class IndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size;
    private int selected;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    /**
     * The current item is read first so the right dot is filled before any page change; the
     * listener is never removed, so each call adds another.
     */
    public void attachViewPager(ViewPager viewPager) {
        selected = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A quarter of the height, so dots are half the height across, and steps of four radii
        // leave gaps of two radii.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        // Centres the row: width 200 and height 20 give radius 5 and step 20, so with size 5, x
        // starts at (200 - 80) / 2 = 60 and dots sit from 60 to 140 around 100. With size 0
        // nothing is drawn.
        float x = (getWidth() - step * (size - 1)) / 2f;
        for (int i = 0; i < size; i++) {
            paint.setColor(i == selected ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x + step * i, getHeight() / 2f, radius, paint);
        }
    }
}
