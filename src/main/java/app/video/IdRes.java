/*
 * Three view ids of the app's R. This class has the same simple name as app.resources.IdRes, which
 * lists other ids.
 */
package app.video;

import com.valdelix.macrochip.ruko.drone.R;

/** View ids read by the code, as ids of the app's R. */
public final class IdRes {
    public static final int emptyImage = R.id.empty_image;
    public static final int emptyView = R.id.empty_view;
    public static final int recyclerView = R.id.recycler_view;
}
