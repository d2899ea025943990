package lib.locale;

import java.util.Locale;

/** The app's language: a fixed locale, or the system's when auto switch is on. */
public class AppConfig {

    private static AppConfig instance;

    private Locale locale;
    private boolean autoSwitch;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setAutoSwitch(boolean autoSwitch) {
        this.autoSwitch = autoSwitch;
    }
}
