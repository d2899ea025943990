/*
 * Holds raw remote-controller and aircraft identity bytes. The getters turn the ID arrays into hex
 * text with ByteUtils, and the name and version arrays into text with the platform default
 * charset.
 */
package com.valdelix.macrochip.mode;

import com.valdelix.baselibrary.utils.ByteUtils;

public class SJHyUUIDBean {

    private byte[] RcUUID;        // 遥控器ID
    private byte[] UavUUID;        // 飞行器ID
    private byte[] RcName;        // 遥控器型号名称
    private byte[] RcVersion;    // 遥控器版本号

    public String getRcName() {
        return new String(RcName);
    }

    public String getRcUUID() {
        return ByteUtils.bytesToHex(RcUUID);
    }

    public String getRcVersion() {
        return new String(RcVersion);
    }

    public String getUavUUID() {
        return ByteUtils.bytesToHex(UavUUID);
    }

    @Override
    public String toString() {
        // Builds the line from the getters, so a null byte field makes this throw instead of
        // printing "null".
        return "SJHyUUIDBean{" + "飞机ID=" + getUavUUID() + ", " + "遥控器型号=" + getRcName() + ", " + "遥控器版本=" + getRcVersion() + ", " + "遥控器ID=" + getRcUUID() + '}';
    }
}
