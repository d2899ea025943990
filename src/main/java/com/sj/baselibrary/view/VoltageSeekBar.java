/*
 * Display-only seek bar for a level from 0 to 100 whose progress drawable is swapped on every
 * setProgress. It uses the low-power drawable when lowPower is set, and otherwise the normal
 * drawable above 30 and the warning drawable at 30 or below.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.res.DrawableIds;

public class VoltageSeekBar extends AppCompatSeekBar
{
    /**
     * Read only inside setProgress, so enableLowPower or setLowPower takes effect on the next
     * progress update.
     */
    private boolean lowPower;

    public VoltageSeekBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VoltageSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        lowPower = false;
        setMax(100);
        setProgress(0);
    }

    public void enableLowPower()
    {
        lowPower = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Consuming every event keeps the user from moving the bar; only code changes its value.
        return true;
    }

    public void setLowPower(boolean lowPower)
    {
        this.lowPower = lowPower;
    }

    @Override
    public synchronized void setProgress(int progress)
    {
        super.setProgress(progress);

        // 保存 Bounds 信息
        Rect oldBounds = getProgressDrawable().getBounds();
        // The old drawable's bounds are copied onto the new one so it occupies the same area; a
        // drawable freshly loaded from resources starts with empty bounds.
        Drawable newDrawable;
        if (lowPower)
        {
            newDrawable = getResources().getDrawable(DrawableIds.drawableLowPower);
        }
        else
        {
            // Progress 31 selects the normal drawable, and 30 selects the warning one.
            if (progress > 30)
            {
                newDrawable = getResources().getDrawable(DrawableIds.drawableNormal);
            }
            else
            {
                newDrawable = getResources().getDrawable(DrawableIds.drawableWarning);
            }
        }
        setProgressDrawable(newDrawable);
        // 恢复 Bounds 信息
        getProgressDrawable().setBounds(oldBounds);
    }
}
