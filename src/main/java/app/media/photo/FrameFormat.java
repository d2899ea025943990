/*
 * Enumerates two frame formats, VGA and YUV, as plain constants without fields.
 */
package app.media.photo;

public enum FrameFormat {
    VGA,
    YUV
}
