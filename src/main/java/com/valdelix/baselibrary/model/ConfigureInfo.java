/*
 * Global, mutable static settings shared across the library. Nothing here is final, so any class
 * may change a flag at runtime, and every later reader sees the new value. FileLogger reads
 * LOG_SAVE_TYPE once, in its static initializer, so that flag must be set before FileLogger is
 * first used.
 */
package com.valdelix.baselibrary.model;

import java.util.Locale;

public class ConfigureInfo {

    @Deprecated
    public static String version="1.4.5";
    public static Locale locale=Locale.getDefault();

    //log type: 0 daily / otherwise one file per run
    public static int LOG_SAVE_TYPE=0;
    public static boolean LOG_SHOW_DELETE_ALL =true;
    public static boolean LOG_SHOW_PASSWORD =false;

    public static boolean CAUGHT_EXCEPTION=true;

    public static boolean checkTcp=true;
    /**
     * 30*1000 evaluates to 30000.
     */
    public static int exitAppDelayed=30*1000;

    public static boolean ORIGINAL_IMAGE=true;
    public static boolean ORIGINAL_FILTER=true;

    public static boolean SUB_CAMERA_SCALE=true;
    public static boolean NETWORK_TRANSPORT_CONTROL=true;

    public static boolean USB_TRANSPORT=false;

    public static boolean mj720p=false;
}
