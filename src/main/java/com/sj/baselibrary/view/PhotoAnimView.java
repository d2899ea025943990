/*
 * Image view that draws a translucent pie wedge over its picture, sweeping clockwise from twelve
 * o'clock in proportion to progress. setProgress stores the value and redraws, and onLayout
 * rebuilds the oval the wedge is cut from.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoAnimView extends AppCompatImageView
{
    private int progress; // 0..100
    /**
     * 360 degrees divided by 100 units, so progress 25 sweeps 90 degrees and 100 sweeps the full
     * circle.
     */
    private static float degreesPerUnit = 3.6f;
    private RectF arcBounds;
    private Paint fillPaint;

    public PhotoAnimView(Context context,
                         AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PhotoAnimView(Context context,
                         AttributeSet attrs,
                         int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        progress = 0;
        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#60000000"));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float startAngle = -90f;
        float sweepAngle = progress * degreesPerUnit;
        // useCenter true draws a filled wedge to the oval's centre instead of a bare arc.
        canvas.drawArc(arcBounds, startAngle, sweepAngle, true, fillPaint);
    }

    @Override
    protected void onLayout(boolean changed,
                            int left,
                            int top,
                            int right,
                            int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        int paddingX = 400;
        int paddingY = 400;
        // The oval reaches 400 px past every edge, which pushes its curved edge out past the
        // view's sides, so the visible part is a sweep clipped to the view.
        arcBounds = new RectF(-paddingX, -paddingY, getWidth() + paddingX, getHeight() + paddingY);
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
        invalidate();
    }
}
