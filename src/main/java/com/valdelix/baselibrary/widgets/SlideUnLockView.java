/*
 * onDraw paints from the height, the text and thumbX, and onTouchEvent moves thumbX through a
 * down, move, up sequence. The listener fires at most once per gesture, after the thumb has been
 * put back at the start.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide to unlock: a track with a round thumb and a text; dragging the thumb to the track's end
 * calls the listener, letting it go earlier puts it back.
 */
public class SlideUnLockView extends View {

    public interface OnUnLockListener {
        void onUnlock();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnUnLockListener listener;
    private String text = "";
    /**
     * Pixel offset of the thumb's left edge from the track's start: 0 at rest, at most getWidth()
     * - 2 * radius while dragging.
     */
    private float thumbX;
    private boolean dragging;

    public SlideUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUnLockListener(OnUnLockListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    private float radius() {
        // Half the height, so the thumb's diameter equals the track's height and fits its rounded
        // ends.
        return getHeight() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        paint.setColor(Color.DKGRAY);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(r * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits 0.3 radius below the middle, which roughly centres text of size 0.8
        // radius.
        canvas.drawText(text, getWidth() / 2f, r + r * 0.3f, paint);
        paint.setColor(Color.GREEN);
        canvas.drawCircle(r + thumbX, r, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = radius();
        // The largest offset that keeps the thumb inside the track: a 400x80 view has radius 40
        // and end 320.
        float end = getWidth() - 2 * r;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch at or left of the thumb's right edge starts a drag, x up to 80 at
                // rest in that example; returning false means the rest of the gesture skips this
                // view.
                dragging = event.getX() <= thumbX + 2 * r;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Centres the thumb under the finger within the track: a finger at x 380 gives
                    // 340, clamped to 320.
                    thumbX = Math.max(0, Math.min(end, event.getX() - r));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a drag that reached end unlocks; thumbX returns to 0 either way, before the
                // listener is called.
                boolean unlocked = dragging && thumbX >= end;
                dragging = false;
                thumbX = 0;
                invalidate();
                if (unlocked && listener != null) {
                    listener.onUnlock();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
