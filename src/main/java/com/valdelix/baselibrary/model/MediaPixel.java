/*
 * Lists video resolutions. getDefault picks one from the global PlayInfo.deviceType, and CUSTOM
 * carries a width and height set by the caller.
 */
package com.valdelix.baselibrary.model;

public enum MediaPixel {
    P_VGA,
    P_480,
    P_720,
    P_1080,
    P_2K,
    P_2K_2048,
    P_27K,
    P_4K,
    P_4K_4096,
    P_4K_4096_2160,//4k 4096*2160
    P_4K_4800_2700,//4k 4800*2700
    P_4K_5184_3040,
    P_6K,
    P_6K_6144_3456,

    /**
     * custom pixel
     * need width and height params input
     */
    CUSTOM;

    public int customWidth;
    public int customHeight;

    /**
     * get default pixel
     */
    public static MediaPixel getDefault() {
        // VGA devices get P_VGA. UDP_720, both HZ_5G_720 types and UDP_1080 get P_720. Every other
        // device type, including a null one, gets P_1080.
        if (PlayInfo.DeviceType.VGA==PlayInfo.deviceType) {
            return MediaPixel.P_VGA;
        } else if (PlayInfo.DeviceType.UDP_720==PlayInfo.deviceType
                || PlayInfo.DeviceType.HZ_5G_720_1==PlayInfo.deviceType
                || PlayInfo.DeviceType.HZ_5G_720_2==PlayInfo.deviceType
                || PlayInfo.DeviceType.UDP_1080==PlayInfo.deviceType) {
            return MediaPixel.P_720;
        }else {
            return MediaPixel.P_1080;
        }
    }

    /**
     * set custom pixel
     */
    public static MediaPixel setCustom(int w,int h) {
        // CUSTOM is one shared constant, so each call overwrites the size seen by every holder of
        // CUSTOM, and the last caller's w and h win.
        CUSTOM.customWidth=w;
        CUSTOM.customHeight=h;
        return CUSTOM;
    }

    public int getCustomHeight() {
        return customHeight;
    }

    public int getCustomWidth() {
        return customWidth;
    }

}
