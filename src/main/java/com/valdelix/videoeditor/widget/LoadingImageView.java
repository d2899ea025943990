package com.valdelix.videoeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The type Loading image view.
 */
public class LoadingImageView extends AppCompatImageView {

    private float progress = 0f; // 进度百分比，范围为0~1
    private Paint shadePaint;
    private Paint linePaint;

    /**
     * Instantiates a new Loading image view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // 初始化阴影部分的画笔
        shadePaint = new Paint();
        shadePaint.setColor(Color.parseColor("#F2000000"));  // 深色阴影
        // setAlpha replaces the alpha in the color above, so the shade is drawn at 100 of 255.
        shadePaint.setAlpha(100);  // 设置透明度

        // 初始化分割线的画笔
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);  // 设置分割线颜色为白色
        linePaint.setStrokeWidth(4f);  // 设置分割线宽度
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The overlay vanishes only at exactly 1.0. For example, width 200 at 0.35 gives progressX
        // 70 and a shaded strip 130px wide.
        if (progress != 1.0) {
            // 当前进度对应的X坐标
            int progressX = (int) (getWidth() * progress);

            // 绘制阴影部分（右侧尚未完成加载的部分）
            canvas.drawRect(progressX, 0, getWidth(), getHeight(), shadePaint);

            // 绘制分割线，分隔出加载部分
            canvas.drawLine(progressX, 0, progressX, getHeight(), linePaint);
        }
    }

    /**
     * Sets progress.
     *
     * @param progress the progress
     */
    public void setProgress(int progress) {
        // Takes a percentage from 0 to 100. For example, 35 becomes 0.35, and only 100 removes the
        // overlay.
        this.progress = progress / 100.0f; // 设置进度百分比
        invalidate();  // 请求重新绘制
    }
}
