/*
 * Read-only holder for a photo text stamp: its five fields have getters only, and until something
 * assigns them, text and direction are null while size, color and margin are 0.
 */
package com.valdelix.baselibrary.model;

/**
 * Text stamped on a photo: its size and margin in dp, its colour and the corner it goes in.
 */
public class Watermark {

    public enum Direction {
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM
    }

    private String text;
    private int size;
    private int color;
    private int margin;
    private Direction direction;

    public String getText() {
        return text;
    }

    public int getSize() {
        return size;
    }

    public int getColor() {
        return color;
    }

    public int getMargin() {
        return margin;
    }

    public Direction getDirection() {
        return direction;
    }
}
