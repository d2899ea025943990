/*
 * Gives resource ids of the app's R under names local to this package, so code here can use them
 * without naming R. PAUSE and ic_pause hold the same id, as do PLAY and ic_play, so either name
 * loads the same drawable.
 */
package com.valdelix.videoeditor;

import com.valdelix.macrochip.ruko.drone.R;

/** Drawables read by the code, as ids of the app's R. */
public final class DrawableIds {
    public static final int PAUSE = R.drawable.ic_pause;
    public static final int PLAY = R.drawable.ic_play;
    public static final int ic_pause = R.drawable.ic_pause;
    public static final int ic_play = R.drawable.ic_play;
    public static final int ic_volume_off = R.drawable.ic_volume_off;
    public static final int ic_volume_on = R.drawable.ic_volume_on;
    public static final int leftHandleChecked = R.drawable.left_handle_checked;
    public static final int leftHandleUnchecked = R.drawable.left_handle_unchecked;
    public static final int rightHandleChecked = R.drawable.right_handle_checked;
    public static final int rightHandleUnchecked = R.drawable.right_handle_unchecked;
}
