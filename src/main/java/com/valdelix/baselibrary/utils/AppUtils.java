/*
 * Static helpers over one Application stored by init. They give the app label, package name,
 * version name and debuggable flag, and whether the default locale's language is Chinese. init
 * must run before any method except isChinese, because the others dereference the stored
 * application. The PackageManager lookups catch failures and return a fallback value instead of
 * throwing.
 */
package com.valdelix.baselibrary.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Locale;

public class AppUtils {

    private static Application application;

    /**
     * Resolves the label resource id from the package's ApplicationInfo, then loads that string.
     * If any step throws, it returns "".
     */
    public static String getAppLabel() {
        String label="";
        try {
            PackageManager packageManager = application.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            label = application.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

    public static Context getAppContext(){
        return application.getApplicationContext();
    }

    /**
     * Returns null when the lookup fails, unlike getAppLabel and getVersionName.
     */
    public static String getPackageName() {
        String packageName=null;
        try {
            PackageManager packageManager = application.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    public static String getVersionName() {
        String version = "";
        try {
            PackageManager packageManager = application.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
            version = packageInfo.versionName;
            // A null or empty versionName becomes "", and a NameNotFoundException also leaves "",
            // so this method never returns null.
            if (TextUtils.isEmpty(version) || !(version.length() > 0)) {
                version = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static void init(Application application) {
        AppUtils.application = application;
    }

    public static boolean isChinese() {
        Locale locale = Locale.getDefault();
        // Only the language code is checked, by substring. The country is ignored, so every locale
        // whose language is "zh" returns true, whatever its region.
        return locale.getLanguage().contains("zh");
    }

    public static boolean isDebuggable() {
        // Tests the FLAG_DEBUGGABLE bit in the application's flags.
        return (application.getApplicationInfo() != null) && ((application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }


}
