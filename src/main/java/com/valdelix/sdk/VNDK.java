/*
 * Declares static native methods implemented in the vison_main library, which the static
 * initializer loads on first use of the class, so every call fails if that library cannot load.
 */
package com.valdelix.sdk;

public class VNDK {

    static {
        System.loadLibrary("vison_main");
    }

    public native static String getVersion();

    public native static void addStream(byte[] data, int length);

    public native static void add872Stream(byte[] data, int length);

    public native static void createStream(int sourceId);

    public native static void releaseStream();

    public native static boolean initDecodeH264();

    public native static void releaseDecode();

    public native static Define.FrameInfo decodeH264(byte[] data);

    public native static byte[] getOneFrame();
}
