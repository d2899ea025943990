/*
 * Holds ten int values that DataUtils.convertGetFlyInfo builds from a C structure's bytes. The
 * class has getters but no setters or constructor arguments, so Java callers can only read these
 * values. They reach the private fields only through direct writes, which a native method
 * returning this type can make.
 */
package com.sj.convert.model;

public class FlyInfo {
    // 上下挡位
    private int UD;
    // 左右摇杆
    private int LRS;
    // 前后挡位
    private int FB;
    // 左右挡位
    private int LR;
    // 自拍模式
    private int ZTP;
    // 俯仰摇杆
    private int UZ;
    // 录像
    private int Vido;
    // 拍照
    private int Photo;
    //云台放大或者缩小
    private int ZoomInOut;
    //状态
    private int PlacSt;

    public int getUD() {
        return UD;
    }

    public int getLRS() {
        return LRS;
    }

    public int getFB() {
        return FB;
    }

    public int getLR() {
        return LR;
    }

    public int getZTP() {
        return ZTP;
    }

    public int getUZ() {
        return UZ;
    }

    public int getVido() {
        return Vido;
    }

    public int getPhoto() {
        return Photo;
    }

    public int getZoomInOut() {
        return ZoomInOut;
    }

    public int getPlacSt() {
        return PlacSt;
    }

    /**
     * Prints all ten fields in declaration order, which gives a one-line dump of a decoded
     * structure for logs; unset fields show Java's default 0.
     */
    @Override
    public String toString() {
        return "FlyInfo{" +
                "UD=" + UD +
                ", LRS=" + LRS +
                ", FB=" + FB +
                ", LR=" + LR +
                ", ZTP=" + ZTP +
                ", UZ=" + UZ +
                ", Vido=" + Vido +
                ", Photo=" + Photo +
                ", ZoomInOut=" + ZoomInOut +
                ", PlacSt=" + PlacSt +
                '}';
    }
}
