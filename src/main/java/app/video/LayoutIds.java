/*
 * Holds the single layout id R.layout.video_list_layout under a camelCase name.
 */
package app.video;

import com.valdelix.macrochip.ruko.drone.R;

/** Layouts read by the code, as ids of the app's R. */
public final class LayoutIds {
    public static final int videoListLayout = R.layout.video_list_layout;
}
