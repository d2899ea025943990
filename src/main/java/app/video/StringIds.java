/*
 * Four string ids of the app's R under camelCase names, each equal to its R.string counterpart,
 * for getString calls or dialog builders.
 */
package app.video;

import com.valdelix.macrochip.ruko.drone.R;

/** Strings read by the code, as ids of the app's R. */
public final class StringIds {
    public static final int cancel = R.string.cancel;
    public static final int confirm = R.string.confirm;
    public static final int deleteConfirm = R.string.delete_confirm;
    public static final int noSelection = R.string.no_selection;
}
