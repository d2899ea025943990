/*
 * Gives the base screens three string ids from the app's R: cancel, confirm and the delete-all
 * message.
 */
package app.common.base;

import com.valdelix.macrochip.ruko.drone.R;

/** Strings read by the code, as ids of the app's R. */
public final class StringRes {
    public static final int cancel = R.string.cancel;
    public static final int confirm = R.string.confirm;
    public static final int deleteAllMessage = R.string.delete_all_message;
}
