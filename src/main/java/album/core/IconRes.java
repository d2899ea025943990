/*
 * Gives the album code two drawable ids from the app's R under fixed names.
 */
package album.core;

import com.valdelix.macrochip.ruko.drone.R;

/** Drawables read by the code, as ids of the app's R. */
public final class IconRes {
    public static final int ic_download = R.drawable.ic_download;
    public static final int ic_downloaded = R.drawable.ic_downloaded;
}
