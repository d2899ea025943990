/*
 * Gives the player its two state icons: iconPaused shows ic_play and iconPlaying shows ic_pause.
 */
package app.common.base;

import com.valdelix.macrochip.ruko.drone.R;

/** Drawables read by the code, as ids of the app's R. */
public final class DrawableRes {
    public static final int iconPaused = R.drawable.ic_play;
    public static final int iconPlaying = R.drawable.ic_pause;
}
