/*
 * Draws a dashed white cross: one horizontal and one vertical line through the view centre, each
 * spanning the middle half of its axis.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CrossView extends View {
    private Paint paint = new Paint();

    public CrossView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // -1 is the ARGB int 0xFFFFFFFF, opaque white; the dashes are 10 px on and 10 px off.
        paint.setColor(-1);
        paint.setStrokeWidth(5);
        paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // With a width of 400 the horizontal line runs from x = 100 to x = 300 at half height.
        canvas.drawLine(getWidth() / 4, getHeight() / 2, getWidth() / 4 * 3, getHeight() / 2, paint);
        canvas.drawLine(getWidth() / 2, getHeight() / 4, getWidth() / 2, getHeight() / 4 * 3, paint);
    }
}
