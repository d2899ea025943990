/*
 * Trims one clip: an inflated layout supplies two handles, three thumbnails and a duration label,
 * and dragging a handle rewrites the clip's start or end time. ratio, set in onLayout from
 * getDuration over the view width, turns handle pixels into time. setItem must therefore come
 * before layout and before any move event, which reads the item without a null check. dispatchDraw
 * overlays highlight lines between the handles and a dark mask outside them. OnCutListener hears
 * onCutStart when a press lands on a handle and onCutEnd, with the same now-changed item, on
 * release.
 */
package com.valdelix.videoeditor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelix.videoeditor.DrawableIds;
import com.valdelix.videoeditor.LayoutIds;
import com.valdelix.videoeditor.ViewIds;
import com.valdelix.videoeditor.model.EditorItemBean;

/**
 * The type Editor item view.
 */
public class EditorItemView extends FrameLayout {

    private EditorItemBean item;
    /**
     * Time units per pixel: a duration of 10000 over a 1000-pixel width gives 10. It stays 0 if no
     * item was set at layout time.
     */
    private float ratio;
    private boolean draggingLeft = false;
    private boolean draggingRight = false;

    private final ImageView leftHandle, rightHandle;
    private final ImageView frameThumbStart, frameThumbMiddle, frameThumbEnd;
    private final TextView durationText;
    private final Paint highlightPaint, maskPaint;

    private OnCutListener cutListener;

    /**
     * Instantiates a new Editor item view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public EditorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View.inflate(context, LayoutIds.editorItemView, this);

        leftHandle = findViewById(ViewIds.leftHandle);
        rightHandle = findViewById(ViewIds.rightHandle);
        frameThumbStart = findViewById(ViewIds.frameThumbStart);
        frameThumbMiddle = findViewById(ViewIds.frameThumbMiddle);
        frameThumbEnd = findViewById(ViewIds.frameThumbEnd);
        durationText = findViewById(ViewIds.durationText);

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.parseColor("#F7C30A"));
        highlightPaint.setStrokeWidth(10f);

        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#B0000000"));
    }

    /**
     * Sets item.
     *
     * @param item the item
     */
    public void setItem(EditorItemBean item) {
        this.item = item;
        // Integer division drops the fraction, so 12500 becomes 12 and shows as "12s".
        int second = (item.getEndTime() - this.item.getStartTime()) / 1000;
        String text = String.format("%ss", second);
        durationText.setText(text);
    }

    /**
     * Sets thumbnails.
     *
     * @param left  the left
     * @param mid   the mid
     * @param right the right
     */
    public void setThumbnails(Bitmap left, Bitmap mid, Bitmap right) {
        frameThumbStart.setImageBitmap(left);
        frameThumbMiddle.setImageBitmap(mid);
        frameThumbEnd.setImageBitmap(right);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the lines and masks sit on top of the thumbnails and
        // handles.
        super.dispatchDraw(canvas);
        // The top and bottom lines run from the left handle's right edge to the right handle's
        // left edge.
        canvas.drawLine(leftHandle.getX() + leftHandle.getWidth(), 0, rightHandle.getX(), 0, highlightPaint);
        canvas.drawLine(leftHandle.getX() + leftHandle.getWidth(), getHeight(), rightHandle.getX(), getHeight(), highlightPaint);

        canvas.drawRect(0, 0, leftHandle.getX(), getHeight(), maskPaint);
        canvas.drawRect(rightHandle.getX() + rightHandle.getWidth(), 0, getWidth(), getHeight(), maskPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (item != null) {
            ratio = item.getDuration() / (float) getWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Bounds are strict and the left handle is tested first, so a press exactly on an
                // edge selects nothing, and a press inside both handles selects the left one.
                if (event.getX() > leftHandle.getX() && event.getX() < (leftHandle.getX() + leftHandle.getWidth())) {
                    draggingLeft = true;
                } else if (event.getX() > rightHandle.getX() && event.getX() < (rightHandle.getX() + rightHandle.getWidth())) {
                    draggingRight = true;
                }
                if (cutListener != null && (draggingLeft || draggingRight)) {
                    cutListener.onCutStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();

                // The handle is centred on the finger and moves only while its left edge stays
                // above 0 and its right edge stays left of the right handle. Start time comes from
                // its left edge: moveX 220 with a 40-pixel handle puts it at 200, giving start
                // 2000 at ratio 10.
                if (draggingLeft && (moveX - leftHandle.getWidth() / 2f) > 0 && (leftHandle.getWidth() / 2f + moveX) < rightHandle.getX()) {
                    leftHandle.setX(moveX - leftHandle.getWidth() / 2f);
                    item.setStartTime((int) (leftHandle.getX() * ratio));
                } else if (draggingRight && (moveX - rightHandle.getWidth() / 2f) >= (leftHandle.getX() + leftHandle.getWidth()) && (rightHandle.getWidth() / 2f + moveX) <= getWidth()) {
                    rightHandle.setX(moveX - rightHandle.getWidth() / 2f);
                    item.setEndTime((int) ((rightHandle.getX() + rightHandle.getWidth()) * ratio));
                }

                // Runs on every move, dragging or not, and stretches the label across the gap
                // between the handles.
                int second = (item.getEndTime() - item.getStartTime()) / 1000;
                durationText.setText(String.format("%ss", second));
                durationText.setX(leftHandle.getX() + leftHandle.getWidth());
                durationText.getLayoutParams().width = (int) (rightHandle.getX() - leftHandle.getX() - leftHandle.getWidth());
                durationText.requestLayout();

                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onCutEnd receives the same item instance the moves already updated. The flags
                // are cleared afterwards so the next press starts fresh.
                if (cutListener != null && (draggingLeft || draggingRight)) {
                    cutListener.onCutEnd(item);
                }
                draggingLeft = false;
                draggingRight = false;
                break;
        }
        return true;
    }

    /**
     * Sets checked.
     *
     * @param checked the checked
     */
    public void setChecked(boolean checked) {
        // Only paint and backgrounds change here; dispatchDraw picks up the new highlight colour
        // when it next runs.
        if (checked) {
            highlightPaint.setColor(Color.WHITE);
            leftHandle.setBackgroundResource(DrawableIds.leftHandleChecked);
            rightHandle.setBackgroundResource(DrawableIds.rightHandleChecked);
        } else {
            highlightPaint.setColor(Color.parseColor("#B4B4B5"));
            leftHandle.setBackgroundResource(DrawableIds.leftHandleUnchecked);
            rightHandle.setBackgroundResource(DrawableIds.rightHandleUnchecked);
        }
    }

    /**
     * The interface On cut listener.
     */
    public interface OnCutListener {

        void onCutStart();

        void onCutEnd(EditorItemBean item);
    }

    /**
     * Sets on cut listener.
     *
     * @param cutListener the cut listener
     */
    public void setOnCutListener(OnCutListener cutListener) {
        this.cutListener = cutListener;
    }
}
