/*
 * createTexture returns its argument unchanged. checkGlError reads one pending GL error code and
 * throws with the operation's name when that code is not GL_NO_ERROR.
 */
package app.media.photo;

import android.opengl.GLES20;

/**
 * Stand-in (plain, no GL) for the render module's GL helpers.
 */
public class GlUtil {

    /**
     * The texture to draw from. The stand-in's textures are made when they get their id.
     */
    public static int createTexture(int texture) {
        return texture;
    }

    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError " + error);
        }
    }
}
