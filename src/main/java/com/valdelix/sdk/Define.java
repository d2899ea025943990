/*
 * Holds one nested result type; FrameInfo's fields are private and set only in the constructor,
 * and the byte array is kept as passed, not copied.
 */
package com.valdelix.sdk;

/**
 * Types handed back by the native {@link VNDK} library.
 */
public class Define {

    /** One decoded picture: YUV 4:2:0 bytes (null when nothing was decoded) and its size. */
    public static class FrameInfo {
        /**
         * For 4:2:0 data the length is width * height * 3 / 2: a 1280x720 picture takes 1,382,400
         * bytes.
         */
        private byte[] frame;
        private int width;
        private int height;

        public FrameInfo(byte[] frame, int width, int height) {
            this.frame = frame;
            this.width = width;
            this.height = height;
        }

        public byte[] getFrame() {
            return frame;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
