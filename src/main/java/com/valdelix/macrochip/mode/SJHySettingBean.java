/*
 * Holds values written to the aircraft as settings: magnetic declination choice and value, height
 * and distance limits, and return-home height.
 */
package com.valdelix.macrochip.mode;

public class SJHySettingBean {
    //0:echo环境磁偏角 1:设置的值
    public int UseMagDec;
    //设置的值
    public int MagDec;
    //最大飞行高度
    public short Limhigh;
    //最远飞行距离 单位：米
    public short Limdistance;
    //返航高度 单位：米
    public short Gohomehigh;

    @Override
    public String toString() {
        return "SJHySettingBean{" + "UseMagDec=" + UseMagDec + ", MagDec=" + MagDec + ", Limhigh=" + Limhigh + ", Limdistance=" + Limdistance + ", Gohomehigh=" + Gohomehigh + '}';
    }
}
