/*
 * Each constant is an R.string id under a local name, usable wherever Android takes a string
 * resource id; selectLimitReached, for instance, holds select_limit_reached.
 */
package com.valdelix.videoeditor;

import com.valdelix.macrochip.ruko.drone.R;

/** Strings read by the code, as ids of the app's R. */
public final class StringIds {
    public static final int cancel = R.string.cancel;
    public static final int confirm = R.string.confirm;
    public static final int duration_too_long = R.string.duration_too_long;
    public static final int exit_editor_message = R.string.exit_editor_message;
    public static final int help_tip = R.string.help_tip;
    public static final int save_complete = R.string.save_complete;
    public static final int save_failed = R.string.save_failed;
    public static final int selectLimitReached = R.string.select_limit_reached;
}
