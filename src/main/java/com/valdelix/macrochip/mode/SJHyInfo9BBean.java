/*
 * Holds one sensor and stick snapshot: acceleration, gyro and magnetometer as three-value arrays,
 * barometer and temperatures, four stick channels and motor values. Each field is private behind a
 * plain getter and setter with no range checks or unit conversion.
 */
package com.valdelix.macrochip.mode;

import java.util.Arrays;

public class SJHyInfo9BBean {

    private int[] Acc;              //当前加速度 数据类型：3个16有符号    范围：-32768~32767
    private int[] Gyr;              //当前角速度 数据类型：3个16有符号    范围：-32768~32767
    private int[] Mag;              //当前MAG    数据类型：3个16有符号    范围：-32768~32767
    private int baro;               //当前baro   数据类型：32位有符号      范围：-2^31~2^31-1
    /**
     * The temperature in degrees is ImuTemp × 0.2, so a stored 150 means 30 degrees. The same
     * scale applies to BaroTemp.
     */
    private int ImuTemp;            //结构为1个字节，数据类型：8位无符号   范围：-128~127度  实际温度 T=ImuTemp*0.2
    private int BaroTemp;           //结构为1个字节，数据类型：8位无符号   范围：0~255度   实际温度 T=BaroTemp*0.2

    /**
     * Starts at 128, the middle of the 0~255 range, so an unset channel reads as centred. Pitch,
     * Thor and Yaw start the same way.
     */
    private int Roll = 128;        //结构为1个字节，数据类型：8位无符号  范围：0~255   实际横滚值  R=(Roll/255)*Rpitch,-Rpitch~+Rpitch。
    private int Pitch = 128;       //结构为1个字节，数据类型：8位无符号  范围：0~255   实际俯仰值  P=(Pitch/255)*Rpitch,-Rpitch~+Rpitch。
    private int Thor = 128;        //结构为1个字节，数据类型：8位无符号  范围：0~255   实际油门值  Tr=(Thor/255)*Rthro,-Rthro~+Rthro。
    private int Yaw = 128;         //结构为1个字节，数据类型：8位无符号  范围：0~255   实际航向值  Y=(Yaw/255)*Ryaw,-Ryaw~+Ryaw。
    private int[] Motor;            //四个电机值

    /**
     * Returns the stored array itself, so changes made by the caller show up in this bean. The
     * array setters keep the caller's array the same way.
     */
    public int[] getAcc() {
        return Acc;
    }

    public int getBaro() {
        return baro;
    }

    public int getBaroTemp() {
        return BaroTemp;
    }

    public int[] getGyr() {
        return Gyr;
    }

    public int getImuTemp() {
        return ImuTemp;
    }

    public int[] getMag() {
        return Mag;
    }

    public int[] getMotor() {
        return Motor;
    }

    public int getPitch() {
        return Pitch;
    }

    public int getRoll() {
        return Roll;
    }

    public int getThor() {
        return Thor;
    }

    public int getYaw() {
        return Yaw;
    }

    public void setAcc(int[] acc) {
        Acc = acc;
    }

    public void setBaro(int baro) {
        this.baro = baro;
    }

    public void setBaroTemp(int baroTemp) {
        BaroTemp = baroTemp;
    }

    public void setGyr(int[] gyr) {
        Gyr = gyr;
    }

    public void setImuTemp(int imuTemp) {
        ImuTemp = imuTemp;
    }

    public void setMag(int[] mag) {
        Mag = mag;
    }

    public void setMotor(int[] motor) {
        Motor = motor;
    }

    public void setPitch(int pitch) {
        Pitch = pitch;
    }

    public void setRoll(int roll) {
        Roll = roll;
    }

    public void setThor(int thor) {
        Thor = thor;
    }

    public void setYaw(int yaw) {
        Yaw = yaw;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for any array still unset, so logging a partly filled bean
        // does not throw.
        return "SJHyInfo9BBean{" +
                "Acc=" + Arrays.toString(Acc) +
                ", Gyr=" + Arrays.toString(Gyr) +
                ", Mag=" + Arrays.toString(Mag) +
                ", baro=" + baro +
                ", ImuTemp=" + ImuTemp +
                ", BaroTemp=" + BaroTemp +
                ", Roll=" + Roll +
                ", Pitch=" + Pitch +
                ", Thor=" + Thor +
                ", Yaw=" + Yaw +
                ", Motor=" + Arrays.toString(Motor) +
                '}';
    }
}
