/*
 * Holds drone settings read back from the aircraft: a name and version kept as raw fixed-length
 * byte arrays, plus height, distance and return-home limits.
 */
package com.valdelix.macrochip.mode;

public class SJHyGetSettingBean {

    //无人机名称 32字节，数据类型：字符串 范围 无
    public byte[] UavName;
    //无人机版本 16字节，数据类型：字符串 范围 无
    public byte[] UavVersion;
    //设置最大允许飞行高度
    public int Maxhigh;
    //设置最大允许飞行距离
    public int Maxdistance;
    //设置返航高度
    public int Gohomehigh;

    /**
     * Decodes with the platform default charset. Padding bytes are kept in the result, and a null
     * array throws NullPointerException.
     */
    public String getUavNameStr() {
        return new String(UavName);
    }

    public String getUavVersionStr() {
        return new String(UavVersion);
    }

    @Override
    public String toString() {
        return "设置数据{" + "UavName=" + getUavNameStr() + ", UavVersion=" + getUavVersionStr() + ", Maxhigh=" + Maxhigh + ", Maxdistance=" + Maxdistance + ", Gohomehigh=" + Gohomehigh + '}';
    }
}
