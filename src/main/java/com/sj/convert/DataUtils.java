package com.sj.convert;

import com.sj.convert.model.FlyInfo;
import com.sj.convert.model.FlyInfoBy0A;

public class DataUtils {

    // Loads the native conversion library when the class is first used.
    static {
        // If the library cannot be loaded, UnsatisfiedLinkError fails class initialization and
        // every later use of DataUtils fails too.
        System.loadLibrary("dataConvert-lib");
    }

    //将FlyInfoBy0A转C结构,并转成byte[]
    public static native byte[] convertFlyInfoBy0A(FlyInfoBy0A data);

    //获取C结构的byte[]->对象
    public static native FlyInfo convertGetFlyInfo(byte[] getArr);


    /**
     * A native method that is implemented by the 'dataConvert-lib' native library.
     */
    public native String stringFromJNI();
}
