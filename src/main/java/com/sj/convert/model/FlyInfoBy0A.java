/*
 * Mutable holder of six int values that DataUtils.convertFlyInfoBy0A packs into a C structure and
 * returns as a byte array. Callers fill it through the setters before that call, and any field
 * they leave unset is passed on as Java's default 0.
 */
package com.sj.convert.model;

public class FlyInfoBy0A {
    /**
     * Field names start with capitals, so each setter assigns without "this.", because its
     * lower-case parameter never shadows the field.
     */
    private int Pitch;
    private int Box_x;
    private int Box_y;
    private int VisionFollow;
    private int Video;
    private int Distance;

    public int getPitch() {
        return Pitch;
    }

    public void setPitch(int pitch) {
        Pitch = pitch;
    }

    public int getBox_x() {
        return Box_x;
    }

    public void setBox_x(int box_x) {
        Box_x = box_x;
    }

    public int getBox_y() {
        return Box_y;
    }

    public void setBox_y(int box_y) {
        Box_y = box_y;
    }

    public int getVisionFollow() {
        return VisionFollow;
    }

    public void setVisionFollow(int visionFollow) {
        VisionFollow = visionFollow;
    }

    public int getVideo() {
        return Video;
    }

    public void setVideo(int video) {
        Video = video;
    }

    public int getDistance() {
        return Distance;
    }

    public void setDistance(int distance) {
        Distance = distance;
    }
}
