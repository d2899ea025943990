package app.drone.alerts;

import com.valdelix.baselibrary.utils.AppUtils;

/**
 * 根据包名检查包名对应归属
 */

public class PackageChecks {
    public static boolean isCustomPackage() {
        return AppUtils.getAppContext().getPackageName().equals("com.valdelix.macrochip.ruko.bwine");
    }

    /**
     * 检查当前包名是否是 F35
     * @return 当前包名是否是 F35
     */
    public static boolean isF35Package() {
        return AppUtils.getAppContext().getPackageName().equals("com.valdelix.macrochip.sj.contixo.f35");
    }

    public static boolean isDeGpsPackage() {
        String packageName = AppUtils.getAppContext().getPackageName();
        return packageName.equals("com.valdelix.macrochip.sj.de.gps")
                || packageName.equals("");
    }

    public static boolean isDefaultPackage() {
        return AppUtils.getAppContext().getPackageName().equals("");
    }
    public static boolean isAirGpsPackage() {
        return AppUtils.getAppContext().getPackageName().equals("com.valdelix.sj.maginon.air.gps");
    }
    public static boolean isDroneFamilyPackage() {
        String packageName = AppUtils.getAppContext().getPackageName();
        return packageName.equals("com.valdelix.macrochip.ruko.drone")
                || packageName.equals("com.valdelix.macrochip.ruko.drone.f11");
    }
    public static boolean isF11Package() {
        return AppUtils.getAppContext().getPackageName().equals("com.valdelix.macrochip.ruko.drone.f11");
    }

    /**
     * 检查当前包名是否是 F Pro
     * @return 当前包名是否是 F Pro
     */
    public static boolean isFProPackage() {
        return AppUtils.getAppContext().getPackageName().equals("com.valdelix.macrochip.sj.f.pro");
    }

    /**
     * Package variants of the settings sheet and flight screens, each one of the package tests
     * above: the tabs (TabsFragment), the version rows (AircraftSettingsFragment) and the
     * return-home button (FlightActionsFragment).
     */
    public static boolean hasThirdTab() {
        return isAirGpsPackage();
    }

    public static boolean hasNoExtraTabs() {
        return isDeGpsPackage();
    }

    public static boolean hasFifthTab() {
        return isDroneFamilyPackage();
    }

    public static boolean isFullVariant() {
        return isDroneFamilyPackage();
    }

    public static boolean isHomeReturnVariant() {
        return isFProPackage();
    }

    public static boolean isReducedVariant() {
        return isF35Package();
    }

    /**
     * Whether the drone's 4033 frame carries the flight-state byte (landed = 15) that the flight
     * screen judges takeoff and landing on.
     */
    public static boolean hasFlightStateFlag() {
        return isDroneFamilyPackage();
    }
}
