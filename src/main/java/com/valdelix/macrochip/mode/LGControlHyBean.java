/*
 * Plain public int fields with no methods or checks, so writers must keep each value in its stated
 * range themselves; a new instance is all zeros, not the centred stick value 0x80.
 */
package com.valdelix.macrochip.mode;

/**
 * One HACK_FLY control frame, packed by LGDataUtils.convertHyControl into the frame's 13 payload
 * bytes. Sticks are centred at 0x80 and trims at 32; the flags are 0 or 1.
 */
public class LGControlHyBean {
    public int rocker1;
    public int rocker2;
    public int rocker3;
    public int rocker4;
    public int leftRightTrim;
    public int upDownTrim;
    public int ctrlPanel;
    public int display;
    public int goHome;
    public int stop;
    public int autoTakeoff;
    public int autoLand;
    public int followMe;
    public int circleFly;
    public int popublicFly;
    public int gpsMode;
    public int video;
    public int VisionFollow;
}
