/*
 * Maps raw sound resources of the app's R to fields. Several fields are named unlike their
 * resource: landing reads R.raw.hint_down, cancelLanding reads R.raw.hint_cancel_down and
 * lowVoltage reads R.raw.hint_drone_low_voltage. A search for a raw resource's name must therefore
 * also look here, and each value equals its R.raw counterpart.
 */
package app.res;

import com.valdelix.macrochip.ruko.drone.R;

/** Sounds (raw resources) read by the code, as ids of the app's R. */
public final class VoiceCue {
    public static final int alert03 = R.raw.alert03;
    public static final int alert10 = R.raw.alert10;
    public static final int alert11 = R.raw.alert11;
    public static final int alert27 = R.raw.alert27;
    public static final int alert34 = R.raw.alert34;
    public static final int alert35 = R.raw.alert35;
    public static final int alert36 = R.raw.alert36;
    public static final int cancelLanding = R.raw.hint_cancel_down;
    public static final int clickSound = R.raw.click_sound;
    public static final int confirm = R.raw.confirm;
    public static final int countdown = R.raw.countdown;
    public static final int landing = R.raw.hint_down;
    public static final int lowVoltage = R.raw.hint_drone_low_voltage;
    public static final int returnHome = R.raw.hint_return_home;
    public static final int shutter = R.raw.shutter;
}
