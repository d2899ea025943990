/*
 * Overlay view that lets the user drag out a rectangle, draws it as a translucent filled box with
 * an outline and an optional label below it, and reports the result through OnFollowListener on
 * release. Touch handling works only after setTouch(true); until then, events pass to the views
 * below. Callers can also place a rectangle with setFollowRect, recolour it with setColor and
 * clear it with clearSelection.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * You can dispatch touch event with <code>ACTION_DOWN</code>,
 * <code>ACTION_MOVE</code>, <code>ACTION_CANCEL</code> and
 * <code>ACTION_UP</code> to modify the rectangle selection.
 * The last action of the touch sequence must be <code>ACTION_UP</code>
 * or <code>ACTION_CANCEL</code> for this view to call the methods of
 * <code>OnFollowListener</code>.
 *
 * @see OnFollowListener
 */
public class RectSelectView extends View
{
    /**
     * Minimum side, in pixels, that a released box must exceed. The value 0 means not yet
     * computed, and it is worked out from the view height on release.
     */
    private int minSize = 0;
    /**
     * Touch-down point; each move builds the box from this corner and the current finger position.
     */
    private int downX, downY;
    private String text;
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint textPaint;
    private Rect selectionRect;
    /**
     * Also the return value of onTouchEvent, so while false the view consumes no touch.
     */
    private boolean touchEnabled = false;
    private OnFollowListener followListener;

    public RectSelectView(Context context)
    {
        super(context);
        initPaints(context);
    }

    private void initPaints(Context context)
    {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(8f);
        strokePaint.setColor(Color.GREEN);

        selectionRect = new Rect();

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.GREEN);
        fillPaint.setAlpha(50);

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(50);
        textPaint.setColor(Color.GREEN);
        textPaint.setStyle(Paint.Style.FILL);
    }

    public void clearSelection()
    {
        selectionRect.set(0, 0, 0, 0);
        text = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The fill follows the outline colour at low alpha, so setColor changes both; the outline
        // itself is drawn at alpha 220.
        fillPaint.setColor(strokePaint.getColor());
        fillPaint.setAlpha(50);
        strokePaint.setAlpha(220);
        canvas.drawRect(selectionRect, fillPaint);
        canvas.drawRect(selectionRect, strokePaint);
        if (text != null && !text.isEmpty())
        {
            textPaint.setColor(strokePaint.getColor());
            // The label is centred under the box, with its baseline 50 px below the bottom edge.
            canvas.drawText(text, selectionRect.centerX(), selectionRect.bottom + 50, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (touchEnabled)
        {
            // Every enabled touch resets the outline to green, overriding an earlier setColor.
            strokePaint.setColor(Color.GREEN);
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // Each touch starts a new box: a tap without a drag leaves an empty one, which
                    // is cancelled on ACTION_UP instead of reporting the old box again.
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    selectionRect.set(0, 0, 0, 0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 选框尺寸不能为负数
                    if (event.getX() > downX)
                    {
                        selectionRect.left = downX;
                        selectionRect.right = (int) event.getX();
                    }
                    else
                    {
                        selectionRect.left = (int) event.getX();
                        selectionRect.right = downX;
                    }
                    if (event.getY() > downY)
                    {
                        selectionRect.top = downY;
                        selectionRect.bottom = (int) event.getY();
                    }
                    else
                    {
                        selectionRect.top = (int) event.getY();
                        selectionRect.bottom = downY;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (minSize == 0)
                    {
                        // Gives 80 px per whole 720 px of height: a 1080 px view gives 1 * 80 =
                        // 80, and a 1440 px view gives 160. Integer division makes any height
                        // under 720 give 0, which is recomputed on the next release.
                        minSize = (getHeight() / 720) * 80;
                    }
                    // 当宽或高不大于最小尺寸时删除选框
                    if(selectionRect.bottom - selectionRect.top > minSize
                            &&selectionRect.right - selectionRect.left > minSize)
                    {
                        // 当高宽比不小于4时为错误框
                        if(selectionRect.bottom-selectionRect.top < 4*(selectionRect.right-selectionRect.left))
                        {
                            if (followListener != null)
                            {
                                followListener.onRectSelected(
                                        selectionRect.left, selectionRect.top,
                                        selectionRect.right - selectionRect.left,
                                        selectionRect.bottom - selectionRect.top);
                            }
                        }
                        else
                        {
                            // A refused box is cleared and the listener is told it was cancelled,
                            // the same outcome as a too-small box but with an added toast.
                            selectionRect.left = 0;
                            selectionRect.right = 0;
                            selectionRect.top = 0;
                            selectionRect.bottom = 0;
                            Toast.makeText(getContext(), "Error!", Toast.LENGTH_SHORT).show();
                            if (followListener != null)
                            {
                                followListener.onRectCancelled();
                            }
                        }
                    }
                    else
                    {
                        selectionRect.left = 0;
                        selectionRect.right = 0;
                        selectionRect.top = 0;
                        selectionRect.bottom = 0;
                        if (followListener != null)
                        {
                            followListener.onRectCancelled();
                        }
                    }
                    break;
            }
            // Redraws after each event so the box follows the finger.
            invalidate();
        }
        return touchEnabled;
    }

    public void setColor(int color)
    {
        strokePaint.setColor(color);
    }

    public void setFollowRect(Rect rect)
    {
        // Keeps the caller's Rect object itself, so later touches and clearSelection write into
        // it.
        selectionRect = rect;
        invalidate();
    }

    public void setOnFollowListener(OnFollowListener followListener)
    {
        this.followListener = followListener;
    }

    public void setText(String text)
    {
        // Does not invalidate, so the label appears on the next redraw.
        this.text = text;
    }

    public void setTouch(boolean touchEnabled)
    {
        this.touchEnabled = touchEnabled;
    }

    public interface OnFollowListener
    {
        void onRectSelected(int x, int y, int width, int height);
        void onRectCancelled();
    }
}
