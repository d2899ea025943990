/*
 * Turns a rendered GL frame or delivered image bytes into a saved JPEG photo and reports progress
 * on the main thread. saveGlFrame reads the current framebuffer into a bitmap, fixes its
 * orientation and hands it with the target path to a FrameReader. The reader reports back through
 * saveListener, whose onFinished or onData resizes, optionally filters, watermarks, compresses and
 * writes the file. All configuration lives in static fields set by the setters, so every capture
 * shares it, and listener methods read it when each event arrives. A written photo is scanned into
 * the media store, a failed one is deleted and a toast shown, and onComplete is posted in both
 * cases when a callback is set.
 */
package app.media.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES30;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.Watermark;
import com.valdelix.baselibrary.utils.BitmapUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.MediaFileUtils;
import com.valdelix.baselibrary.utils.ViewUtils;

import app.filter.texture.BitmapFilter;
import app.lifecycle.SnapshotListener;
import app.net.socket.FrameReader;
import app.player.FrameSizeResolver;
import app.ui.AppContext;
import app.media.core.render.filter.type.FilterType;
import app.filter.base.GlFilter;
import app.media.egl.GlContext;
import app.media.egl.GlSurface;
import app.media.factory.FilterFactory;

import com.valdelix.macrochip.ruko.drone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PhotoProcessor {
    /**
     * Null or empty text means photos are saved without a watermark; drawWatermark also reads its
     * margin and direction.
     */
    private static Watermark watermark;
    /**
     * Receives progress, preview frames and completion through posts to the main looper; while
     * null, those notifications and the failure toast are skipped.
     */
    private static PhotoCallback callback;
    /**
     * Notified once per capture on the main thread, posted just before the reader is started.
     */
    private static SnapshotListener startListener;
    /**
     * Filter that applyFilter renders photos through; defaults to SOURCE.
     */
    private static FilterType sourceType = FilterType.SOURCE;
    //缩放到整个尺寸
    private static boolean scaleToFit;
    //是否有音频
    private static boolean originalImageEnabled;

    public interface PhotoCallback {
        void onProgress(int progress);

        void onFrame(Bitmap bitmap);

        void onComplete();
    }


    /**
     * Requires watermark to be non-null, as addWatermark ensures. Returns null for a null or
     * zero-sized bitmap or null content; otherwise draws onto a mutable copy at the corner chosen
     * by the watermark direction, with margin and font size converted from dp to pixels. With
     * isRecycle true the input is recycled, so callers must keep only the returned bitmap.
     */
    private static Bitmap drawWatermark(
            Bitmap bitmap, String content, int fontSizeDp, int color, boolean isRecycle) {

        if (isEmptyBitmap(bitmap) || content == null)
            return null;
        int margin = ViewUtils.dpToPx(AppContext.context, watermark.getMargin());
        int fontSize = ViewUtils.dpToPx(AppContext.context, fontSizeDp);
        Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(copy);
        paint.setColor(color);
        paint.setTextSize(fontSize);
        Rect bounds = new Rect();
        paint.getTextBounds(content, 0, content.length(), bounds);

        float width = 0, height = 0;
        // At the top the baseline sits the text's height below the margin (bounds.top is the
        // negative ascent), so the whole text is inside the image.
        if (Watermark.Direction.LEFT_TOP == watermark.getDirection()) {
            width = margin;
            height = margin - bounds.top;
        } else if (Watermark.Direction.LEFT_BOTTOM == watermark.getDirection()) {
            // At the bottom the baseline itself sits margin above the lower edge, so descenders
            // extend into the margin.
            width = margin;
            height = bitmap.getHeight() - margin;
        } else if (Watermark.Direction.RIGHT_TOP == watermark.getDirection()) {
            // On the right the measured text width is subtracted so the text ends margin from the
            // edge; e.g. a 1920-wide bitmap, 300-px text and a 20-px margin start drawing at x =
            // 1920 - 300 - 20 = 1600.
            width = bitmap.getWidth() - bounds.width() - margin;
            height = margin - bounds.top;
        } else {
            // Any other direction, RIGHT_BOTTOM or a null direction alike, lands in the
            // bottom-right corner.
            width = bitmap.getWidth() - bounds.width() - margin;
            height = bitmap.getHeight() - margin;
        }
        canvas.drawText(content, width, height, paint);
        // The copy was taken before drawing, so recycling the input leaves the returned bitmap
        // intact.
        if (isRecycle && !bitmap.isRecycled())
            bitmap.recycle();
        return copy;
    }

    /**
     * Renders the bitmap through the sourceType filter in a dedicated offscreen GL context and
     * surface of the bitmap's size, reads the result back as a new bitmap, and releases all GL
     * objects before returning; null input yields null.
     */
    private static Bitmap applyFilter(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        //处理bitmap滤镜.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        //创建 Context
        GlContext glContext = new GlContext();

        //创建egl surface.
        GlSurface glSurface = new GlSurface(glContext, w, h);
        //激活.
        glSurface.makeCurrent();

        //解析bitmap数据到 texture
        BitmapFilter bitmapFilter = new BitmapFilter();
        bitmapFilter.setBitmap(bitmap, w, h);
        GlFilter filter = FilterFactory.createFilter(sourceType);
        int texture = GlUtil.createTexture(bitmapFilter.getTextureId());

        // Both filters are sized to the bitmap before drawing, and the bitmap filter also gets a
        // framebuffer of that size whose output texture is what filter.drawFrame consumes.
        bitmapFilter.onInputSizeChanged(w, h);
        bitmapFilter.initFrameBuffer(w, h);
        bitmapFilter.onDisplaySizeChanged(w, h);

        filter.onInputSizeChanged(w, h);
        filter.onDisplaySizeChanged(w, h);

        //激活.
        glSurface.makeCurrent();
        //draw bitmap parser.
        filter.drawFrame(bitmapFilter.drawFrameBuffer(texture));
        //创建bitmap.
        Bitmap copy = glSurface.getBitmap();

        // Filters are released while their context still exists, then the surface, and the context
        // last.
        bitmapFilter.release();
        filter.release();
        glSurface.release();
        glContext.release();

        return copy;
    }

    /**
     * Scaling x by -1 flips the image around x = 0, and translating by the width moves it back
     * into view; a new bitmap is returned.
     */
    private static Bitmap mirrorHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        matrix.postTranslate(bitmap.getWidth(), 0);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * createBitmap re-offsets the rotated bounds, so a 180-degree turn keeps the size while 90
     * degrees would swap width and height.
     */
    private static Bitmap rotate(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Returns the input unchanged when no watermark text is set; otherwise the input is recycled
     * and a watermarked copy returned.
     */
    private static Bitmap addWatermark(Bitmap bitmap) {
        if (watermark == null) return bitmap;
        if (TextUtils.isEmpty(watermark.getText())) return bitmap;
        return drawWatermark(bitmap, watermark.getText(), watermark.getSize(), watermark.getColor(), true);
    }

    private static boolean isEmptyBitmap(Bitmap bitmap) {
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }


    /**
     * Must run on the thread whose current GL context holds the frame, since glReadPixels reads
     * the bound framebuffer; w and h give the area read from the origin, stored as w*h*4 bytes of
     * RGBA.
     */
    public static void saveGlFrame(File file, int w, int h) {
        //获取保存路径
        String path = file.getPath();
        //使用glReadPixels()方法获取显示的图像数据，并使用一个ByteBuffer缓存数据
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        GLES30.glReadPixels(0, 0, w, h, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buffer);
        GlUtil.checkGlError("glReadPixels");
        // Resets the position so copyPixelsFromBuffer starts at the first pixel.
        buffer.rewind();

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        // GL rows start at the bottom, so the read image is upside down; the 180-degree turn fixes
        // the rows but also reverses left and right, which the mirror undoes, giving a vertical
        // flip overall.
        bitmap = rotate(bitmap, 180);
        bitmap = mirrorHorizontal(bitmap);
        //保存图片
        startPhotoTask(bitmap, path, w, h);
    }

    /**
     * Returns 1 once the reader is started and 0 if any setup step throws; saveGlFrame ignores the
     * value. Results come back through saveListener.
     */
    private static int startPhotoTask(Bitmap bitmap, String path, int w, int h) {
        int ret = 0;

        try {
            FrameReader reader = new FrameReader();
            reader.setFileName(path);
            reader.setReadEnabled(originalImageEnabled);
            FrameReader.FrameInfo frame = new FrameReader.FrameInfo(w, h);
            reader.setFrameInfo(frame);
            reader.setCallback(saveListener);
            reader.setBitmap(bitmap);
            Handler handler = new Handler(Looper.getMainLooper());
            if (startListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startListener.onComplete();
                    }
                });
            }
            reader.start();

            ret = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Shared by every reader; its methods read the static callback and settings when each event
     * arrives, so changing them mid-capture affects later notifications.
     */
    private static FrameReader.FrameCallback saveListener = new FrameReader.FrameCallback() {

        @Override
        public void onProgress(int progress) {
            Handler handler = new Handler(Looper.getMainLooper());
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(progress);
                    }
                });
            }
        }

        @Override
        public void onPreview(Bitmap bitmap) {
            Handler handler = new Handler(Looper.getMainLooper());
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFrame(bitmap);
                    }
                });
            }
        }

        @Override
        public void onFinished(Bitmap copy, String path, FrameReader.FrameInfo frame) {

            // Always resized to the FrameSizeResolver dimensions, regardless of scaleToFit, unlike
            // onData.
            copy = BitmapUtils.resize(copy, FrameSizeResolver.width, FrameSizeResolver.height);
            boolean saved = false;
            try {
                // addWatermark may recycle the resized bitmap and return a new one, so copy must
                // be reassigned.
                copy = addWatermark(copy);

                File file = new File(path);
                FileOutputStream fos = new FileOutputStream(file);
                // compress reports a failed write (a full storage) by returning false.
                saved = copy.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                // Frees the pixels at once; the bitmap must not be used after this.
                copy.recycle();
            } catch (IOException e) {
                e.printStackTrace();
                saved = false;
            }
            // Only a written photo is scanned into the album; a failed one is removed.
            final boolean photoSaved = saved;
            if (saved) {
                MediaFileUtils.scanMedia(path);
            } else {
                new File(path).delete();
            }
            Handler handler = new Handler(Looper.getMainLooper());
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Progress reaches 100 before completion is reported; a failure is told
                        // instead, and completion still ends the wait.
                        if (photoSaved) {
                            callback.onProgress(100);
                        } else {
                            Toast.makeText(AppContext.context, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        }
                        callback.onComplete();
                    }
                });
            }
        }

        @Override
        public void onData(byte[] data, String path) {
            // data must decode to a bitmap, since the next line reads its size.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            FileLogger.log("拍照原图分辨率:" + bitmap.getWidth() + "x" + bitmap.getHeight());
            // With ORIGINAL_FILTER set, the decoded photo goes through the sourceType filter at
            // full size, before any resize.
            if (ConfigureInfo.ORIGINAL_FILTER) {
                bitmap = applyFilter(bitmap, path);
            }
            Bitmap copy = bitmap;
            // Only with scaleToFit is the photo shrunk or stretched to the preview size; otherwise
            // it keeps its decoded resolution.
            if (scaleToFit) {
                //缩放到预览尺寸
                copy = BitmapUtils.resize(bitmap, FrameSizeResolver.width, FrameSizeResolver.height);
            }
            boolean saved = false;
            try {
                copy = addWatermark(copy);
                File file = new File(path);
                FileOutputStream fos = new FileOutputStream(file);
                saved = copy.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                copy.recycle();
            } catch (IOException e) {
                e.printStackTrace();
                saved = false;
            }
            // As in onFinished: only a written photo is scanned, a failed one is removed and told.
            final boolean photoSaved = saved;
            if (saved) {
                MediaFileUtils.scanMedia(path);
            } else {
                new File(path).delete();
            }
            Handler handler = new Handler(Looper.getMainLooper());
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike onFinished, success posts no progress of 100; only completion
                        // follows.
                        if (!photoSaved) {
                            Toast.makeText(AppContext.context, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        }
                        callback.onComplete();
                    }
                });
            }
        }
    };

    /**
     * Setters only store into statics; each value applies to work that reads it afterwards.
     */
    public static void setSourceType(FilterType type) {
        sourceType = type;
    }

    /**
     * Affects onData only; onFinished always resizes.
     */
    public static void setScaleToFit(boolean scaleToFit) {
        PhotoProcessor.scaleToFit = scaleToFit;
    }

    public static void setStartListener(SnapshotListener startListener) {
        PhotoProcessor.startListener = startListener;
    }

    public static void setCallback(PhotoCallback callback) {
        PhotoProcessor.callback = callback;
    }

    /**
     * Passed to each new reader as its read-enabled flag when startPhotoTask runs.
     */
    public static void setOriginalImageEnabled(boolean originalImageEnabled) {
        PhotoProcessor.originalImageEnabled = originalImageEnabled;
    }

    /**
     * Null turns watermarking off.
     */
    public static void setWatermark(Watermark watermark) {
        PhotoProcessor.watermark = watermark;
    }
}
