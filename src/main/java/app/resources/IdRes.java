/*
 * Copies view ids of the app's R into camelCase fields, each equal to its R.id counterpart, so
 * findViewById returns the same view whichever is passed. A class of the same simple name in
 * app.video lists other view ids, so an import must pick the right package.
 */
package app.resources;

import com.valdelix.macrochip.ruko.drone.R;

/** View ids read by the code, as ids of the app's R. */
public final class IdRes {
    public static final int backButton = R.id.back_button;
    public static final int bottomBar = R.id.bottom_bar;
    public static final int currentTimeView = R.id.current_time_view;
    public static final int deleteAllButton = R.id.delete_all_button;
    public static final int filterButton = R.id.filter_button;
    public static final int forwardButton = R.id.forward_button;
    public static final int logFileName = R.id.log_file_name;
    public static final int logRecycler = R.id.log_recycler;
    public static final int lookTextShareButton = R.id.look_text_share_button;
    public static final int playButton = R.id.play_button;
    public static final int rewindButton = R.id.rewind_button;
    public static final int seekBar = R.id.seek_bar;
    public static final int squareProgressBar = R.id.square_progress_bar;
    /**
     * Only the id is held here; the kind of view found under it is set by the layout.
     */
    public static final int surfaceView = R.id.surface_view;
    public static final int textView = R.id.text_view;
    public static final int titleView = R.id.title_view;
    public static final int topBar = R.id.top_bar;
    public static final int totalTimeView = R.id.total_time_view;
    public static final int videoShareButton = R.id.video_share_button;
}
