/*
 * Holds five layout ids of the app's R under camelCase names. activityVideoPlay reads
 * R.layout.activity_video_play_filter, whose name differs from the field's.
 */
package app.resources;

import com.valdelix.macrochip.ruko.drone.R;

/** Layouts read by the code, as ids of the app's R. */
public final class LayoutRes {
    public static final int activityLogList = R.layout.activity_log_list;
    public static final int activityLookText = R.layout.activity_look_text;
    public static final int activityVideoPlay = R.layout.activity_video_play_filter;
    public static final int itemLog = R.layout.item_log;
    public static final int loadingOverlay = R.layout.loading_overlay;
}
