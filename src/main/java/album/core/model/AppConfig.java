/*
 * Holds the album screens' settings as static fields that other classes read directly, plus a
 * lazily made singleton. Its setLocale writes the static locale, so the instance and the class
 * share that one value. mediaPath stays null until a caller sets it.
 */
package album.core.model;

import com.valdelix.macrochip.ruko.drone.R;

import java.util.Locale;

/**
 * Settings of the album screens. mediaPath is the album folder, copied from MediaActivity's
 * MEDIA_PATH extra (AppContext.mediaDir); downloads from the drone go there too.
 */
public class AppConfig {
    /** Language of the album screens and their date headers. */
    public static Locale locale = Locale.getDefault();
    public static String mediaPath;
    public static boolean remoteEnabled = true;
    public static final int SPAN_COUNT = 4;
    public static final int PLACEHOLDER_RES = R.drawable.album_empty;

    private static AppConfig instance;

    /** Whether the language follows the phone's. */
    private boolean autoSwitch;

    public static AppConfig getInstance() {
        if (instance == null) {
            // Made on the first call and then reused; this is not synchronized.
            instance = new AppConfig();
        }
        return instance;
    }

    public void setLocale(Locale locale) {
        // Writes the static field, so every reader of AppConfig.locale sees the change, not just
        // holders of the instance.
        AppConfig.locale = locale;
    }

    public void setAutoSwitch(boolean autoSwitch) {
        this.autoSwitch = autoSwitch;
    }
}
