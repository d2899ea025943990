/*
 * Maps a MediaPixel preset to a frame width and height kept in two public static fields, which
 * keep their values until the next resolve call. Null, presets not listed, and any preset dropped
 * in sub-stream mode fall back to PlayInfo's frame size.
 */
package app.player;

import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.PlayInfo;

public class FrameSizeResolver {

    /**
     * Until resolve first runs these hold 1280x720; each call overwrites both.
     */
    public static int width = 1280;
    public static int height = 720;

    public static void resolve(MediaPixel pixel){
        // With streamMode 1 and SUB_CAMERA_SCALE off any preset is dropped, so e.g. P_1080 yields
        // PlayInfo.frameWidth by frameHeight instead of 1920x1080.
        if (1==PlayInfo.streamMode && (!ConfigureInfo.SUB_CAMERA_SCALE)){
            pixel = null;
        }
        if (MediaPixel.P_VGA == pixel) {
            width = 640;
            height = 360;
        } else if (MediaPixel.P_480 == pixel) {
            width = 640;
            height = 480;
        } else if (MediaPixel.P_720 == pixel) {
            width = 1280;
            height = 720;
        } else if (MediaPixel.P_1080 == pixel) {
            width = 1920;
            height = 1080;
        } else if (MediaPixel.P_2K_2048 == pixel) {
            width = 2048;
            height = 1152;
        } else if (MediaPixel.P_2K == pixel) {
            width = 2592;
            height = 1520;
        } else if (MediaPixel.P_27K == pixel) {
            width = 2720;
            height = 1530;
        } else if (MediaPixel.P_4K == pixel) {
            width = 3840;
            height = 2160;
        } else if (MediaPixel.P_4K_4096 == pixel) {
            width = 4096;
            height = 3072;
        } else if (MediaPixel.P_4K_4096_2160 == pixel) {
            width = 4096;
            height = 2160;
        } else if (MediaPixel.P_4K_4800_2700 == pixel) {
            width = 4800;
            height = 2700;
        } else if (MediaPixel.P_4K_5184_3040 == pixel) {
            width = 5184;
            height = 3040;
        } else if (MediaPixel.P_6K_6144_3456 == pixel) {
            width = 6144;
            height = 3456;
        } else if (MediaPixel.CUSTOM == pixel) {
            width = pixel.customWidth;
            height = pixel.customHeight;
        } else {
            width = PlayInfo.frameWidth;
            height = PlayInfo.frameHeight;
        }
    }
}
