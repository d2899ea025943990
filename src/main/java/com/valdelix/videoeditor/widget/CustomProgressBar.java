/*
 * Draws a seek bar over a sequence of clips: a white line across the full width, a 5-pixel dark
 * gap after every clip but the last, and a round thumb. setEditorItemBeanList adds each clip's end
 * minus start into totalUnits, and pixelsPerUnit (width over that total) converts both ways. A
 * drag turns the thumb's x into a unit for the OnSeekListener, and setPlayPosition turns a unit
 * back into x. The clip list must be set before the first draw, since onDraw reads it without a
 * null check.
 */
package com.valdelix.videoeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valdelix.videoeditor.model.EditorItemBean;
import com.valdelix.videoeditor.media.Logger;

import java.util.List;

/**
 * The type Custom progress bar.
 */
public class CustomProgressBar extends View {

    private final Paint thumbPaint;
    private final Paint linePaint;
    private final Paint trackPaint;

    private float centerY = 0f;  // Y坐标
    private float thumbRadiusNormal;  // 小圆的半径（非拖动时）
    private float thumbRadius;  // 大圆半径（拖动时）
    private float thumbX; // 小圆位置（与拖动位置一致）
    /**
     * Sum of end minus start over all clips, in the clips' own time units; it stays 0 until a list
     * is set.
     */
    private int totalUnits = 0;  // 总的单位数

    private boolean dragging = false;  // 是否正在拖动滑块

    /**
     * For example, width 1000 and totalUnits 2000 give 0.5. With totalUnits 0 the float division
     * yields infinity, or NaN for zero width, instead of throwing.
     */
    private float pixelsPerUnit; // 每个单位对应的像素宽度

    private List<EditorItemBean> editorItemDataList; // 编辑项数据列表

    private OnSeekListener seekListener; // 滑动监听器

    /**
     * Instantiates a new Custom progress bar.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 初始化画笔
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);  // 进度条线颜色
        linePaint.setStrokeWidth(5f);  // 设置线的宽度
        linePaint.setAlpha(200);  // 设置透明度

        thumbPaint = new Paint();
        thumbPaint.setColor(Color.WHITE);  // 滑块颜色

        trackPaint = new Paint();
        trackPaint.setColor(Color.parseColor("#191E24"));  // 轨道颜色
        trackPaint.setStrokeWidth(5f);  // 轨道的宽度
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制进度条线（从0到进度条的结束位置）
        canvas.drawLine(0, centerY, getWidth(), centerY, linePaint);

        float endX = 0f;
        // Separator positions come from getPlayDuration, not from the end-minus-start total used
        // for the scale. Each separator also adds 5 pixels to endX, shifting the later ones right:
        // at 0.5 pixels per unit, a 600-unit first clip puts its gap at 300 to 305, and the next
        // clip counts from 305.
        for (int i = 0; i < editorItemDataList.size() - 1; i++) {
            float widthCoefficient = editorItemDataList.get(i).getPlayDuration() * pixelsPerUnit;
            endX += widthCoefficient;
            canvas.drawLine(endX, centerY, endX + 5f, centerY, trackPaint);
            endX += 5f;
        }

        // 绘制滑块（拖动时使用大圆，非拖动时使用小圆）
        canvas.drawCircle(dragging ? thumbX : thumbX, centerY, dragging ? thumbRadius : thumbRadiusNormal, thumbPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Radii follow the view height: at 60 pixels high, the idle thumb is 20 and the dragging
        // thumb 30.
        centerY = getHeight() / 2f;  // 计算Y轴中心位置
        thumbRadiusNormal = getHeight() / 3f;  // 小圆半径，基于View的高度
        thumbRadius = getHeight() / 2f;  // 拖动时的大圆半径，基于View的高度

        // 计算每个单位的像素宽度
        pixelsPerUnit = (float) getWidth() / totalUnits;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 触摸事件处理
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 如果按下且触摸点在滑块范围内，则启动拖动
                if (event.getX() > (thumbX - thumbRadius) && event.getX() < (thumbX + thumbRadius)) {
                    dragging = true;  // 设置为拖动模式
                    invalidate();  // 请求重新绘制
                    if (seekListener != null) {
                        seekListener.onStartTracking();  // 通知开始拖动
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // 拖动时更新滑块位置
                if (dragging) {
                    float newProgress = event.getX();
                    // 只在合理范围内更新滑块
                    if (newProgress >= 0 && newProgress <= getWidth()) {
                        thumbX = newProgress;  // 更新滑块位置
                        invalidate();  // 请求重新绘制
                        if (seekListener != null) {
                            seekListener.onProgressChanged((int) (thumbX / pixelsPerUnit));  // 通知进度变化
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 触摸结束时，停止拖动
                if (dragging) {
                    dragging = false;  // 重置拖动状态
                    invalidate();  // 请求重新绘制
                    if (seekListener != null) {
                        seekListener.onStopTracking();  // 通知停止拖动
                    }
                }
                break;

        }
        // Returning true for every event keeps MOVE and UP arriving after any DOWN, even one that
        // missed the thumb.
        return true;  // 消费触摸事件
    }

    /**
     * Sets editor item bean list.
     *
     * @param editorItemBeans the editor item beans
     */
    public void setEditorItemBeanList(List<EditorItemBean> editorItemBeans) {
        this.editorItemDataList = editorItemBeans;
        int sumTotalUnits = 0;
        for (EditorItemBean editorItemBean : editorItemBeans) {
            sumTotalUnits += editorItemBean.getEndTime() - editorItemBean.getStartTime();
        }
        this.totalUnits = sumTotalUnits;

        // Before layout, getWidth() is 0, so the scale stays 0 until onLayout recomputes it from
        // the new total.
        float widthCoefficient = (float) getWidth() / totalUnits;
        this.pixelsPerUnit = widthCoefficient;
        Logger.infoVarargs("widthCoefficient", widthCoefficient, totalUnits);
    }

    /**
     * The interface On seek listener.
     */
    public interface OnSeekListener {

        void onProgressChanged(int unit);

        void onStartTracking();

        void onStopTracking();
    }

    /**
     * Sets on seek bar change listener.
     *
     * @param listener the listener
     */
    public void setOnSeekBarChangeListener(OnSeekListener listener) {
        this.seekListener = listener;
    }

    /**
     * Set play position.
     *
     * @param playPosition the play position
     */
    public void setPlayPosition(int playPosition) {
        // Inverse of the drag mapping: unit 502 at 0.5 pixels per unit puts the thumb at 251. The
        // listener is not notified.
        this.thumbX = playPosition * pixelsPerUnit;
        invalidate();  // 请求重新绘制
    }
}
