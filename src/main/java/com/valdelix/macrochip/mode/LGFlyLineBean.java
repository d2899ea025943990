/*
 * The coordinates are floats holding degrees times 1e7; a float keeps 24 significant bits, so
 * values of that size, such as 1,234,567,890, are held to the nearest multiple of 128.
 */
package com.valdelix.macrochip.mode;

/**
 * One waypoint, packed by LGDataUtils.convertFlyLine into the frame's 12 payload bytes.
 */
public class LGFlyLineBean {
    public float PointGpsLon;       // degrees x 1e7
    public float PointGpsLat;       // degrees x 1e7
    public int PointNum;            // index of the point, from 0
    public int PointAltitude;       // decimetres
    public int PointSpeed;
    public int PointTime;
}
