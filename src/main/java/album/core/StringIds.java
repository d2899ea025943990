/*
 * Gives the album screens their string ids from the app's R. Some names share one resource: cancel
 * and remote_cancel both read R.string.cancel, and remote_confirm and sure both read
 * R.string.confirm. Changing one of those texts therefore changes every screen that uses either
 * name.
 */
package album.core;

import com.valdelix.macrochip.ruko.drone.R;

/** Strings read by the code, as ids of the app's R. */
public final class StringIds {
    public static final int cancel = R.string.cancel;
    public static final int delete_photo_message = R.string.delete_photo_message;
    public static final int delete_video_message = R.string.delete_video_message;
    public static final int download_fail = R.string.download_fail;
    public static final int not_downloaded_message = R.string.not_downloaded_message;
    public static final int not_downloaded_title = R.string.not_downloaded_title;
    public static final int ok = R.string.ok;
    public static final int remote_cancel = R.string.cancel;
    public static final int remote_confirm = R.string.confirm;
    public static final int remote_delete_fail = R.string.remote_delete_fail;
    public static final int remote_delete_message = R.string.remote_delete_message;
    public static final int remote_delete_title = R.string.remote_delete_title;
    public static final int sure = R.string.confirm;
}
