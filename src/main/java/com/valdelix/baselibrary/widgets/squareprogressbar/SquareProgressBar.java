/*
 * A FrameLayout holding one full-size ImageView; after the children draw, dispatchDraw strokes the
 * part of a rounded-rectangle outline that progress covers. Each setter stores its value and
 * invalidates, and the outline is rebuilt on every draw, so changes show on the next frame.
 */
package com.valdelix.baselibrary.widgets.squareprogressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An image framed by a square progress line that runs round its border.
 */
public class SquareProgressBar extends FrameLayout {

    private final ImageView imageView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private float cornerRadius;

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    /** Width of the progress line, in dp. */
    public void setWidth(int width) {
        // Converted with the display density: a width of 2 at density 3 strokes 6 px.
        paint.setStrokeWidth(width * getResources().getDisplayMetrics().density);
        int padding = (int) paint.getStrokeWidth();
        // The padding keeps the picture inside the band the line is drawn in.
        imageView.setPadding(padding, padding, padding, padding);
        invalidate();
    }

    public void setColor(String color) {
        paint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setRoundedCorners(boolean rounded, int radius) {
        // The radius goes to the path unchanged, so it is in pixels, unlike the width.
        cornerRadius = rounded ? radius : 0;
        invalidate();
    }

    /** Progress in percent, 0..100. */
    public void setProgress(int progress) {
        // Not clamped here; getSegment pins distances to the path's length, so values over 100
        // draw the whole outline and 0 or less draw nothing.
        this.progress = progress;
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the line lies over the image.
        super.dispatchDraw(canvas);
        // Insetting by half the stroke keeps the whole stroke width inside the view.
        float half = paint.getStrokeWidth() / 2;
        Path border = new Path();
        border.addRoundRect(new RectF(half, half, getWidth() - half, getHeight() - half),
                cornerRadius, cornerRadius, Path.Direction.CW);
        PathMeasure measure = new PathMeasure(border, false);
        Path line = new Path();
        // A 100x100 view with a 4 px stroke and square corners gives a 96x96 outline 384 px long;
        // progress 25 draws its first 96 px, one side.
        measure.getSegment(0, measure.getLength() * progress / 100f, line, true);
        canvas.drawPath(line, paint);
    }
}
