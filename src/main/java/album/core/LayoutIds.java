/*
 * Gives the album screens their layout ids from the app's R. toast_download reads
 * R.layout.toast_downloaded, so the two names differ there.
 */
package album.core;

import com.valdelix.macrochip.ruko.drone.R;

/** Layouts read by the code, as ids of the app's R. */
public final class LayoutIds {
    public static final int activity_remote_show_video = R.layout.activity_remote_show_video;
    public static final int activity_show_media = R.layout.activity_show_media;
    public static final int activity_video_play = R.layout.activity_video_play;
    public static final int toast_download = R.layout.toast_downloaded;
}
