/*
 * Maps the view ids that the album screens look up onto the app's R ids, so album code refers to
 * them only by these names. Most names match their R id, but btn_back reads R.id.back_button, so
 * renaming either side needs a change here too.
 */
package album.core;

import com.valdelix.macrochip.ruko.drone.R;

/** View ids read by the code, as ids of the app's R. */
public final class IdRes {
    public static final int bottom_bar = R.id.bottom_bar;
    public static final int btn_back = R.id.back_button;
    public static final int btn_delete = R.id.btn_delete;
    public static final int btn_download = R.id.btn_download;
    public static final int btn_info = R.id.btn_info;
    public static final int btn_share = R.id.btn_share;
    public static final int iv_background = R.id.iv_background;
    public static final int page_index = R.id.page_index;
    public static final int remote_view_pager = R.id.remote_view_pager;
    public static final int top_bar = R.id.top_bar;
    public static final int tv_title = R.id.tv_title;
    public static final int video_view = R.id.video_view;
    public static final int view_pager = R.id.view_pager;
}
