/*
 * Seek bar shown vertically by measuring and drawing a normal horizontal bar rotated by 90
 * degrees. Width and height are swapped in measuring and sizing, and progress comes from the
 * touch's y position, with the top giving 0 and the bottom the maximum. Touch is ignored until
 * setCanTouch(true). Inside a scrolling container, a drag starts only after the finger moves past
 * the touch slop, and once dragging the parent is asked not to intercept. After each progress
 * change, onSizeChanged runs again so the parent class repositions the track and thumb.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar
{
    /**
     * Subtracted from the computed progress for touches inside the padded area; it stays 0 unless
     * code in this package sets it.
     */
    float progressOffset;
    private boolean inScrollingContainer = false;
    private boolean dragging; //是否在拖拽
    /**
     * The system's touch slop: a smaller vertical movement in a scrolling container starts no drag.
     */
    private int touchSlop; //最小滑动距离
    private float touchStartY; //手指按下的位置
    private boolean canTouch = false;//为false时拦截所有触摸事件

    public VerticalSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 请求父控件及祖宗控件不要拦截事件。
     */
    private void requestParentDisallowIntercept()
    {
        ViewParent p = this.getParent();
        if (p != null)
        {
            p.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * 根据触摸的位置更新progress。
     */
    private void updateProgressFromTouch(MotionEvent ev)
    {
        int height = this.getHeight();
        int paddingTop = this.getPaddingTop();
        int paddingBottom = this.getPaddingBottom();
        int contentHeight = height - paddingTop - paddingBottom;

        int y = (int) ev.getY();
        float offset = 0;
        float progress;
        if (y > height - paddingBottom)
        {
            progress = 0;
        }
        else if (y < paddingTop)
        {
            progress = 1;
        }
        else
        {
            offset = progressOffset;
            // Fraction of the content height measured upward from the bottom padding edge: with
            // height 200 and padding 10 on each side (content 180), y = 100 gives (180 - 100 + 10)
            // / 180 = 0.5.
            progress = ((float) (contentHeight - y + paddingTop) / (float) contentHeight);
        }

        float scale = getMax();
        // Flips the fraction so the top maps to 0: with max 100, y = 100 gives 100 - (0 + 50) =
        // 50, y = 10 gives 0, and y = 190 gives 100.
        progress = scale - (offset + progress * scale);
        setProgress((int) (progress));
    }

    public boolean isInScrollingContainer()
    {
        return inScrollingContainer;
    }

    void startDragging()
    {
        dragging = true;
    }

    void stopDragging()
    {
        dragging = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if (!canTouch)
        {
            // Consuming every event here means onTouchEvent never runs while canTouch is false,
            // and the touch goes to no other view.
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected synchronized void onDraw(Canvas c)
    {
        // Rotating 90 degrees clockwise and shifting by the width maps the horizontal bar onto the
        // tall view, with its start at the top.
        c.rotate(90);
        c.translate(0, -this.getWidth());
        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 交换宽高
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The parent measured with swapped specs, so swapping its result back yields a tall view
        // from the horizontal measurement.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    /**
     * Passes the swapped size to the parent so it lays out the track and thumb along the view's
     * height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // 交换宽高
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
            return false;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // In a scrolling container, a press only records the start y, so the parent can
                // still scroll; the drag begins in ACTION_MOVE once movement exceeds touchSlop.
                if (isInScrollingContainer())
                {
                    touchStartY = event.getY();
                    return true;
                }
                setPressed(true);
                invalidate();
                startDragging();
                updateProgressFromTouch(event);
                requestParentDisallowIntercept();
                // Re-runs the parent's sizing with the current size so the thumb is placed for the
                // new progress; the same call follows each move, each release and every
                // setProgress.
                onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging)
                {
                    updateProgressFromTouch(event);
                }
                else
                {
                    float touchY = event.getY();
                    if (Math.abs(touchY - touchStartY) > touchSlop)
                    {
                        setPressed(true);
                        invalidate();
                        startDragging();
                        updateProgressFromTouch(event);
                        requestParentDisallowIntercept();
                    }
                }
                onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
                if (dragging)
                {
                    updateProgressFromTouch(event);
                    stopDragging();
                    setPressed(false);
                }
                else
                {
                    //点滑动条的时候也算滑动
                    startDragging();
                    updateProgressFromTouch(event);
                    stopDragging();
                }
                onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
                invalidate();
                break;
        }

        // Every event is consumed while the bar is enabled, so the bar keeps the whole gesture.
        return true;
    }

    public void setCanTouch(boolean canTouch)
    {
        this.canTouch = canTouch;
    }

    public void setInScrollingContainer(boolean isInScrollingContainer)
    {
        inScrollingContainer = isInScrollingContainer;
    }

    @Override
    public synchronized void setProgress(int progress)
    {
        super.setProgress(progress);
        onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
    }
}
