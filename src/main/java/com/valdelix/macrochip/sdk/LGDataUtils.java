/*
 * Declares the Java side of a native library. The convert methods either turn a bean into a byte
 * array or parse a byte array into a bean, with all the work done in native code. getVersion
 * returns a string from the same library.
 */
package com.valdelix.macrochip.sdk;

import com.valdelix.macrochip.mode.LGControlHyBean;
import com.valdelix.macrochip.mode.LGCycleBean;
import com.valdelix.macrochip.mode.LGFlyLineBean;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.mode.LGPlaneHyBean;
import com.valdelix.macrochip.mode.SJHyGetSettingBean;
import com.valdelix.macrochip.mode.SJHyInfo9BBean;
import com.valdelix.macrochip.mode.SJHyInfo9CBean;
import com.valdelix.macrochip.mode.SJHySettingBean;
import com.valdelix.macrochip.mode.SJHyUUIDBean;

public class LGDataUtils {

    static {
        // Runs once when the class is first used, before any native method can be called. If the
        // library cannot be found, loading throws UnsatisfiedLinkError and none of these methods
        // can run.
        System.loadLibrary("LGDataUtils");
    }

    public static native byte[] convertCycle(LGCycleBean bean);

    public static native byte[] convertFlyLine(LGFlyLineBean bean);

    public static native LGPlaneHyBean convertGetPlaneHyInfo(byte[] value);

    public static native byte[] convertSJHySetInfo(SJHySettingBean bean);

    public static native LGPlaneGpsBean convertGetPlaneGpsInfo(byte[] value);

    public static native byte[] convertHyControl(LGControlHyBean bean);

    public static native SJHyInfo9CBean convertSjGetHyInfo9C(byte[] value);

    public static native SJHyInfo9BBean convertSjGetHyInfo9B(byte[] value);

    public static native SJHyGetSettingBean convertSjHyGetSetInfo(byte[] value);

    public static native SJHyUUIDBean convertSjHyUUIDInfo(byte[] value);

    public static native String getVersion();

}
