/*
 * Shares one activity through a static field; no code here sets or clears it.
 */
package app.common.base.egl.util;

import android.app.Activity;

/**
 * The activity that the filtered video player's renderer draws for.
 */
public class ActivityHolder {
    public static Activity activity;
}
