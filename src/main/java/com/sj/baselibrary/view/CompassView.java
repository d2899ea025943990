/*
 * Draws a compass face in one of two modes: a fixed dial bitmap centred in the view, or a second
 * bitmap drawn rotated by the last orientation. Both bitmaps are decoded once in the constructor,
 * over a drawable background. setAutoRotate must be switched on for setOrientation to redraw the
 * view.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.res.DrawableIds;
import com.valdelix.baselibrary.utils.BitmapUtils;
import com.valdelix.baselibrary.utils.VLog;

public class CompassView extends View {

    private Bitmap compassBitmap;
    private Bitmap rotatingBitmap;

    private boolean autoRotate = false;
    /**
     * Last orientation in degrees; only the rotated drawing in onDraw reads it.
     */
    private float orientation;
    public CompassView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(DrawableIds.compassBackground);

        compassBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.compassDial);

        rotatingBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.compassRotating);
    }

    public boolean isAutoRotate() {

        return autoRotate;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (autoRotate) {
            BitmapUtils.drawRotated(canvas, null, rotatingBitmap, orientation, 0, 0);
        } else {
            // Integer halves centre the dial: a 400 px wide view and a 150 px wide bitmap give a
            // left edge of 200 - 75 = 125.
            canvas.drawBitmap(compassBitmap, getWidth() / 2 - compassBitmap.getWidth() / 2, getHeight() / 2 - compassBitmap.getHeight() / 2, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        VLog.logInfo("-onLayout-");
    }

    public void setAutoRotate(boolean autoRotate) {

        this.autoRotate = autoRotate;
    }

    public void setOrientation(int orientation) {

        this.orientation = orientation;
        // Without auto-rotate the value is stored but the view is not redrawn, since the static
        // dial does not use it.
        if (autoRotate) {
            invalidate();
        }
    }
}
