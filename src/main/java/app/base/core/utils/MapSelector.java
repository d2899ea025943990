/*
 * Picks the map back-end: a fixed latitude and longitude box check when a position is known,
 * otherwise the phone's language through AppUtils.
 */
package app.base.core.utils;

import android.content.Context;

import com.valdelix.baselibrary.utils.AppUtils;

/**
 * Chooses the map back-end: AMap inside China, Google Maps elsewhere.
 */
public class MapSelector {

    /**
     * True when the position lies within China's bounds.
     */
    public static boolean shouldUseAMap(Context context, double latitude, double longitude) {
        // The bounds are strict, so a point exactly on an edge, such as latitude 53.55, counts as
        // outside. The context is not read.
        return latitude > 3.86 && latitude < 53.55 && longitude > 73.66 && longitude < 135.05;
    }

    /**
     * With no known position, the phone's language decides.
     */
    public static boolean shouldUseAMapWithoutLocation(Context context) {
        return AppUtils.isChinese();
    }
}
