package app.drone.alerts;

import com.valdelix.baselibrary.utils.AppUtils;

/**
 * 根据包名检查包名对应归属
 */

public class PackageChecks {
    public static boolean isCustomBrandPackage() {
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
}
