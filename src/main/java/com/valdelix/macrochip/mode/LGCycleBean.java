/*
 * Six shorts at two bytes each fill the 12 payload bytes; shorts are signed, so no field holds
 * more than 32767.
 */
package com.valdelix.macrochip.mode;

/**
 * An orbit request, packed by LGDataUtils.convertCycle into the frame's 12 payload bytes.
 */
public class LGCycleBean {
    public short CircleGpsLon;      // 0: around the current position
    public short CircleGpsLat;
    public short CircleSpeed;
    public short CircleAltitude;    // decimetres
    public short CircleRadius;      // decimetres
    public short CircleNumber;      // 0: no limit
}
