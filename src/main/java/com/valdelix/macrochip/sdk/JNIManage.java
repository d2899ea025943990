/*
 * The static block loads the native library JNIManage the first time the class is used; if it
 * cannot be loaded, that first use throws UnsatisfiedLinkError. Both methods are static natives,
 * so the class keeps no Java-side state.
 */
package com.valdelix.macrochip.sdk;

/**
 * The native target tracker: it is given the folder of its model files once, then each YUV frame.
 */
public class JNIManage {

    static {
        System.loadLibrary("JNIManage");
    }

    public static native void initHandFilePath(String path);

    /**
     * Tracks the target in one frame. With ready set, config {x, y, width, height} (1280x720
     * frame coordinates) is the newly chosen target. The box found is written to result in the same
     * form. Returns true when the target is lost.
     */
    public static native boolean setYUVData(byte[] frame, int width, int height, int[] result, boolean ready, int[] config);
}
