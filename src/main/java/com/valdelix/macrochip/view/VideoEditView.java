/*
 * Draws a trim bar over six video thumbnails with two draggable handles and reports the chosen
 * start and end times in milliseconds. setDuration fixes the pixels-per-millisecond scale from the
 * view's width, and each handle move converts the handle's centre x back to milliseconds, updates
 * its mm:ss label and calls OnSeekListener. dispatchDraw reads the handles' current x to draw
 * lines between them and dim the parts outside, so every move is followed by invalidate.
 * Thumbnails are read from image files in VideoEditFfmpeg.tempDir.
 */
package com.valdelix.macrochip.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.macrochip.ruko.drone.R;
import com.valdelix.macrochip.videoEdit.VideoEditFfmpeg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VideoEditView extends FrameLayout {

    @BindView(R.id.left_btn)
    ImageView leftBtn;

    @BindView(R.id.right_btn)
    ImageView rightBtn;

    @BindView(R.id.left_tv)
    TextView leftTv;

    @BindView(R.id.right_tv)
    TextView rightTv;

    @BindView(R.id.thumbnail1_iv)
    ImageView thumbnail1Iv;
    @BindView(R.id.thumbnail2_iv)
    ImageView thumbnail2Iv;
    @BindView(R.id.thumbnail3_iv)
    ImageView thumbnail3Iv;
    @BindView(R.id.thumbnail4_iv)
    ImageView thumbnail4Iv;
    @BindView(R.id.thumbnail5_iv)
    ImageView thumbnail5Iv;
    @BindView(R.id.thumbnail6_iv)
    ImageView thumbnail6Iv;

    /**
     * Set on ACTION_DOWN over a handle and cleared on ACTION_UP or ACTION_CANCEL; at most one is
     * true, and the left handle wins when a touch falls on both.
     */
    private boolean leftDragging = false;
    private boolean rightDragging = false;

    private SimpleDateFormat timeFormat;

    private Paint linePaint;
    private Paint maskPaint;

    /**
     * Height in px kept free of lines and masks at the top; set to 15dp in the constructor.
     */
    private int topOffset;

    private float pixelsPerMs; // 每毫秒对应的像素数

    private int startMsec;
    private int endMsec;

    private OnSeekListener seekListener;

    public VideoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_video_edit, this);
        ButterKnife.bind(this);
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#F7C30A"));
        // With a 10px stroke, lines drawn 5px in from topOffset and from the bottom each fill a
        // 10px band inside the strip.
        linePaint.setStrokeWidth(10);
        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#80000000"));
        topOffset = ViewUtils.dpToPx(context, 15);
        timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // Trim times, not clock times: no zone offset may shift their minutes.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public void clearThumbnails() {
        thumbnail1Iv.setImageResource(0);
        thumbnail2Iv.setImageResource(0);
        thumbnail3Iv.setImageResource(0);
        thumbnail4Iv.setImageResource(0);
        thumbnail5Iv.setImageResource(0);
        thumbnail6Iv.setImageResource(0);
    }

    /**
     * Uses the files numbered 02 to 07 for the six slots, in order.
     */
    public void loadThumbnails() {
        thumbnail1Iv.setImageURI(Uri.fromFile(new File(VideoEditFfmpeg.tempDir + "/thumbnail02.jpg")));
        thumbnail2Iv.setImageURI(Uri.fromFile(new File(VideoEditFfmpeg.tempDir+ "/thumbnail03.jpg")));
        thumbnail3Iv.setImageURI(Uri.fromFile(new File(VideoEditFfmpeg.tempDir+ "/thumbnail04.jpg")));
        thumbnail4Iv.setImageURI(Uri.fromFile(new File(VideoEditFfmpeg.tempDir+ "/thumbnail05.jpg")));
        thumbnail5Iv.setImageURI(Uri.fromFile(new File(VideoEditFfmpeg.tempDir+ "/thumbnail06.jpg")));
        thumbnail6Iv.setImageURI(Uri.fromFile(new File(VideoEditFfmpeg.tempDir+ "/thumbnail07.jpg")));
    }

    /**
     * Needs the view laid out, since the right handle and label are placed at getWidth() minus
     * their own width; both times become 0, so setDuration called after it restores endMsec and
     * the right label.
     */
    public void resetRange() {
        startMsec = 0;
        endMsec = 0;
        leftTv.setX(0);
        leftTv.setText("00:00");
        leftBtn.setX(0);
        rightTv.setX(getWidth() - rightTv.getWidth());
        rightTv.setText("00:00");
        rightBtn.setX(getWidth() - rightBtn.getWidth());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawLine(leftBtn.getX() + leftBtn.getWidth(), topOffset + 5, rightBtn.getX(), topOffset + 5, linePaint);
        canvas.drawLine(leftBtn.getX() + leftBtn.getWidth(), getHeight() - 5 , rightBtn.getX(), getHeight() - 5, linePaint);

        // Masks start at topOffset, so the strip above stays undimmed; e.g. with the left handle
        // at x=80 the band from 0 to 80 is darkened.
        canvas.drawRect(0, topOffset, leftBtn.getX(), getHeight(), maskPaint);
        canvas.drawRect(rightBtn.getX() + rightBtn.getWidth(), topOffset, getWidth(), getHeight(), maskPaint);
    }

    public int getEndMsec() {
        return endMsec;
    }

    public int getStartMsec() {
        return startMsec;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hits use strict bounds, so a touch exactly on a handle's edge starts no drag.
                if (event.getX() > leftBtn.getX() && event.getX() < leftBtn.getX() + leftBtn.getWidth()) {
                    leftDragging = true;
                } else if (event.getX() > rightBtn.getX() && event.getX() < rightBtn.getX() + rightBtn.getWidth()) {
                    rightDragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                // A move is applied only if it keeps the handle fully inside the view and left of
                // the right handle; any other move leaves the handle where it was rather than
                // clamping it.
                if (leftDragging && moveX - leftBtn.getWidth() / 2 > 0 && leftBtn.getWidth()/2 + moveX < (rightBtn.getX())) {
                    leftBtn.setX(event.getX() - leftBtn.getWidth()/2);
                    leftTv.setX(leftBtn.getX());
                    // Time comes from the handle's centre: with a width of 1000px and a duration
                    // of 20000ms, pixelsPerMs is 0.05, so a centre at x=100 gives 2000ms, shown as
                    // 00:02.
                    startMsec = (int) ((leftBtn.getX() + leftBtn.getWidth()/2)/ pixelsPerMs);
                    leftTv.setText(timeFormat.format(new Date(startMsec)));
                    if (seekListener != null) {
                        seekListener.onStartChanged(startMsec);
                    }
                } else if (rightDragging && moveX - rightBtn.getWidth()/2 >= leftBtn.getX() + leftBtn.getWidth() && moveX + rightBtn.getWidth()/2 <= getWidth()) {
                    rightBtn.setX(event.getX() - rightBtn.getWidth()/2);
                    rightTv.setX(rightBtn.getX());
                    endMsec = (int) ((rightBtn.getX() + rightBtn.getWidth()/2)/ pixelsPerMs);
                    rightTv.setText(timeFormat.format(new Date(endMsec)));
                    if (seekListener != null) {
                        seekListener.onEndChanged(endMsec);
                    }
                }

                // Needed because dispatchDraw reads the handle positions; without it the lines and
                // masks lag behind the handles.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                leftDragging = false;
                rightDragging = false;
                break;
        }
        // Returning true, for ACTION_DOWN as well, keeps the later MOVE and UP events coming to
        // this view.
        return true;
    }

    /**
     * Call after layout, since the scale uses getWidth(); only endMsec is set, and startMsec keeps
     * its value. The mm:ss label drops hours, e.g. 3,700,000ms shows as 01:40.
     */
    public void setDuration(int msec){
        endMsec = msec;
        rightTv.setText(timeFormat.format(new Date(msec)));
        pixelsPerMs = (float) getWidth() / msec;
    }

    public void setOnSeekListener(OnSeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public interface OnSeekListener {
        void onStartChanged(int msec);
        void onEndChanged(int msec);
    }
}
