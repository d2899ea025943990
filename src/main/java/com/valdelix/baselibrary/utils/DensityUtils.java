package com.valdelix.baselibrary.utils;

import android.content.Context;

/**
 * Density helper: dp to pixels.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return ViewUtils.dpToPx(context, dp);
    }
}
