/*
 * Stateless static helpers.
 */
package com.valdelix.baselibrary.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Bitmap helpers: drawing turned about the bitmap's centre, and scaling.
 */
public class BitmapUtils {

    /**
     * Draws the bitmap at (x, y), turned by degrees about its own centre.
     */
    public static void drawRotated(Canvas canvas, Paint paint, Bitmap bitmap, float degrees, int x, int y) {
        Matrix matrix = new Matrix();
        // Rotation about the centre comes first and translation second, so the picture turns in
        // place and then moves; a 100x50 bitmap drawn at (10, 20) turns about (60, 45).
        matrix.postRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postTranslate(x, y);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        // Filtering is on; the aspect ratio is not kept, so 200x100 scaled to 50x50 squashes the
        // picture.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
